/*
 * Holds the fixed attribute names of the Address entity as string constants, so code that reads or
 * writes address fields can share one spelling.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class AddressProperties {

	public static final String ENTITY_NAME = "Address";
	
	public static final String ATTR_ADDRESS1 = "address1";
	public static final String ATTR_ADDRESS2 = "address2";
	public static final String ATTR_LOCALITY_OR_CITY = "localityOrCity";
	public static final String ATTR_POSTAL_CODE = "postalCode";
	public static final String ATTR_COUNTRY = "country";
	public static final String ATTR_STATE_OR_PROVINCE = "stateOrProvince";
	
	protected AddressProperties() {
		// prevent instantiation
	}
}
