/*
 * String constants giving the FileMetadata entity name and its six attribute keys: name, full
 * name, content type, file type, file path and size.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class FileMetadataProperties {

	public static final String ENTITY_NAME = "FileMetadata";
	
	public static final String ATTR_NAME = "name";
	public static final String ATTR_FULL_NAME = "fullName";
	public static final String ATTR_CONTENT_TYPE = "contentType";
	public static final String ATTR_FILE_TYPE = "fileType";
	public static final String ATTR_FILE_PATH = "filePath";
	public static final String ATTR_SIZE = "size";
	
	protected FileMetadataProperties() {
		// prevent instantiation
	}
	
}
