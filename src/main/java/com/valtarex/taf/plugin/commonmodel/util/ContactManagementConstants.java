/*
 * Names the contacts collection path, the contact object type, and the attribute keys a contact
 * record carries, such as emails and name parts.
 */
package com.valtarex.taf.plugin.commonmodel.util;

public class ContactManagementConstants {

    public static final String CONTACT_PATH = "contacts";
    public static final String CONTACT_OBJECT = "CONTACT";

    public static final String EMAIL_ATTRIBUTE_NAME            = "emails";
    public static final String DISPLAYNAME_ATTRIBUTE_NAME      = "displayname";
    public static final String FIRSTNAME_ATTRIBUTE_NAME        = "firstname";
    public static final String LASTNAME_ATTRIBUTE_NAME         = "lastname";
    public static final String MIDDLENAME_ATTRIBUTE_NAME       = "middlename";
    public static final String ORTGANIZATIONNAME_ATTRIBUTE_NAME= "organizationname";

    /**
     * Being protected rather than private, this constructor still lets subclasses and classes in
     * this package create instances.
     */
    protected ContactManagementConstants() {
    }

}
