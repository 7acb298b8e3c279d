package com.valtarex.taf.plugin.commonmodel.handlers;

import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeDelete;
import com.valtarex.mtp.core.generic.handlers.OnBeforeQuery;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * This class is the event handler for contact entities.
 */
public class ContactApplicationEventHandler implements OnBeforeCreate, OnBeforeUpdate, OnBeforeDelete, OnBeforeQuery {

    private static final String[] CONCATENATION_ATTRIBUTE_NAMES = { "firstname", "middlename", "lastname", "organizationname" };
    private static final String[] CHINESE_CONCATENATION_ATTRIBUTE_NAMES = { "lastname", "firstname", "organizationname" };

    private static final String NAME_SEPARATOR = " ";
    private static final String ORGANIZATION_SEPARATOR = "- ";

    private static final String CHINESE_LOCALE_PREFIX = "zh";

    private static final Logger LOGGER = LoggerFactory.getLogger(ContactApplicationEventHandler.class);

    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {
        updateDisplayName(dataIn);
        return dataIn;
    }

    @Override
    public JsonNode onBeforeUpdate(JsonNode dataIn) {
        updateDisplayName(dataIn);
        return dataIn;
    }

    @Override
    public JsonNode onBeforeDelete(JsonNode dataIn) {
        return dataIn;
    }

    @Override
    public JsonNode onBeforeQuery(JsonNode dataIn) {
        return dataIn;
    }

    /**
     * Sets the display name of a contact from its name parts.
     * 
     * @param dataIn the contact
     */
    protected void updateDisplayName(JsonNode dataIn) {
        if (!dataIn.isMissingNode()) {
            String displayname = getDisplayName(dataIn, LocaleContextHolder.getLocale());
            // A blank result leaves any existing displayname unchanged instead of clearing it.
            if (!displayname.trim().isEmpty()) {
                ((ObjectNode) dataIn).set("displayname", TextNode.valueOf(displayname));
            }
        }
    }

    /**
     * Create a composite name by concatenating name parts from a given set of intermediate parts based
     * on a given locale.
     * 
     * @param dataIn A JSON object that contains attributes to be used in the generation the composite name
     * @param locale The locale that should be used during the parts concatenation
     * <p>
     * <b>Note:</b> Non-Chinese parts of names: first name, middle name and last name will be also
     * separated by a white space. The only exception is a part containing an organization name with
     * the format: "- [organization]".
     * </p>
     * <p>
     * <b>Note:</b> Chinese parts of names: first name, last name and organization name will be
     * concatenated as-is with no extra space. The only exception is a part containing an organization
     * name with the format: "- [organization]".
     * </p>
     * @return A composite name that contains part extracted from a given intermediate set of name parts
     */
    private String getDisplayName(JsonNode dataIn, Locale locale) {
        String displayName;
        List<String> fields = Lists.newArrayList(CONCATENATION_ATTRIBUTE_NAMES);
        // A null locale falls back to the non-Chinese order.
        if (locale != null && locale.getLanguage().startsWith(CHINESE_LOCALE_PREFIX)) {
            List<String> chineseFields = Lists.newArrayList(CHINESE_CONCATENATION_ATTRIBUTE_NAMES);
            // Chinese names join with no separator in last, first order, e.g. last "Wang", first
            // "Wei", organization "Acme" gives "WangWei- Acme".
            displayName = chineseFields.stream() //
                                       .filter(dataIn::has) //
                                       .map(s -> "organizationname".equals(s) ? ORGANIZATION_SEPARATOR.concat(dataIn.path(s).asText()) : dataIn.path(s).asText()) //
                                       .collect(Collectors.joining()) //
                                       .trim();
        } else {
            // Other locales join with spaces, e.g. "John", "Smith", "Acme" gives "John Smith -
            // Acme", since the organization part already starts with "- ".
            displayName = fields.stream() //
                                .filter(dataIn::has) //
                                .map(s -> "organizationname".equals(s) ? ORGANIZATION_SEPARATOR.concat(dataIn.path(s).asText()) : dataIn.path(s).asText()) //
                                .collect(Collectors.joining(NAME_SEPARATOR)) //
                                .trim();
        }

        return displayName;
    }

    private void validateHasAnyRoles(String... roleNames) {
        SecurityContext ctx = SecurityContextHolder.getContext();
        Authentication auth = ctx.getAuthentication();

        // Without an authentication in the context, the role check is skipped and the call passes.
        if (auth == null)
            return;

        //VALIDATE THAT THE USER HAS AT LEAST THE ONE OF THE SPECIFIED PERMISSIONS AVAILABLE
        for (String roleName : roleNames) {
            boolean hasRole = auth.getAuthorities().stream().anyMatch(role -> role.getAuthority().equals(roleName));
            if (hasRole) {
                return;
            }
        }

        // Reached only when the user holds none of the listed roles.
        throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, "taf-plugin-commonmodel.error.no.privileges", new Object[0]);
    }

}
