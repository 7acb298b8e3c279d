/*
 * Interface whose implicitly static constants name the Category entity and its category
 * attributes; implementing classes inherit them.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public interface CategoryProperties {

	public static final String ENTITY_NAME = "Category";
	
	public static final String ATTR_PRIMARY_CATEGORY_PROGRAMMATIC_NAME = "primaryCategoryProgrammaticName";
	public static final String ATTR_CATEGORIES = "categories";
	
}
