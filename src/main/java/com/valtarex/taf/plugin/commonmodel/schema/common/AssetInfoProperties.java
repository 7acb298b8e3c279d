/*
 * Gathers the AssetInfo entity name and the keys for its bar code, serial and asset numbers as
 * string constants.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class AssetInfoProperties {

	public static final String ENTITY_NAME = "AssetInfo";
	
	public static final String ATTR_BAR_CODE_NUMBER = "barCodeNumber";
	public static final String ATTR_SERIAL_NUMBER = "serialNumber";
	public static final String ATTR_ASSET_NUMBER = "assetNumber";
	
	protected AssetInfoProperties() {
		// prevent instantiation
	}
}
