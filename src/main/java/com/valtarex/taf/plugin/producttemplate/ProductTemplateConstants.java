/*
 * Holds the string keys shared by the product template plugin: JSON node names of template
 * records, names of domain services and actions looked up through the service factory, and field
 * paths. The CRUD handler resolves dotted paths one segment at a time, so "product.model" means
 * key "model" inside the "product" node.
 */
package com.valtarex.taf.plugin.producttemplate;

public class ProductTemplateConstants {
	

	
	  //name of the data nodes in the template objects
	public static final String PATH = "producttemplates";
	public static final String TEMPLATE ="producttemplate";
	public static final String BODY ="body";
	public static final String SUBJECT="subject";
	public static final String PARAMETER_DATA="parameterData";
	public static final String NAME="name";
	
    public static final String RESPONSE = "response";
    
    
    public static final String SERVICE_NAME = "producttemplates";
    /**
     * Record key read from update payloads and matched in the lookup query.
     */
    public static final String PROPERTY_ID = "_id";
    public static final String PROPERTY_CLASSIFIER = "classifier";
    
    public static final String DICTIONARY_SERVICE = "dictionaryterms";
    /**
     * The create-instance action fetches this service and runs the action named below on it.
     */
    public static final String TEMPLATE_SERVICE = "resourcetemplates";
    public static final String TEMPLATE_ACTION = "executetemplate";
    public static final String DICTIONARY_PROG_NAME = "programmaticName";
    public static final String DICTIONARY_CLASSIFICATION = "classification";   
    public static final String TEMPLATE_PROG_NAME ="ProductTemplate";
    
    public static final String FIELD_PRODUCT = "product";
    public static final String FIELD_MANUFACTURER = "product.manufacturer";
    public static final String FIELD_MODEL = "product.model";
    public static final String FIELD_MODELQUAL= "product.modelQualifier";
    public static final String FIELD_VERSION="version";
    public static final String FIELD_CLASSIFICATION="product.classification";
    public static final String FIELD_TYPEIDENTIFIER="typeIdentifierTag";
    /**
     * Dotted form of FIELD_TYPEIDENTIFIER: on create the tag is written into the product node
     * under the bare key, and on update it is restored through this path.
     */
    public static final String FIELD_PRODTYPEIDENTIFIER="product.typeIdentifierTag";
    
   
    
    // this class is not intend to be instantiated
    private ProductTemplateConstants() {
    }
}
