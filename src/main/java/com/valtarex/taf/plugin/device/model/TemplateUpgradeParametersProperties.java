/*
 * Holds the entity name "TemplateUpgradeParameters" and one property key, "templateId", as
 * constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class TemplateUpgradeParametersProperties {

    public static final String ENTITY_NAME = "TemplateUpgradeParameters";
    public static final String TEMPLATE_ID = "templateId";

    protected TemplateUpgradeParametersProperties() {
    }

}
