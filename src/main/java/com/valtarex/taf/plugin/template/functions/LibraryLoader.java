/*
 * Creates an instance of a class named at run time, but only if that class carries the
 * TemplateLibrary annotation.
 */
package com.valtarex.taf.plugin.template.functions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibraryLoader {

	private static final Logger LOGGER = LoggerFactory.getLogger(LibraryLoader.class);
	
	/**
	 * load
	 * 
	 * @param className
	 * @return null if the class is not annotated otherwise return the instance
	 */
	public Object load(String className) {
		
		try {
			Class<?> classLibrary = Class.forName(className);
			// An unannotated class yields null, as do a missing class and the two caught
			// construction failures, which are logged; callers cannot tell these cases apart.
			if(!classLibrary.isAnnotationPresent(TemplateLibrary.class)) {
				return null;
			}
			
			return classLibrary.newInstance();
		} catch (ClassNotFoundException e) {
			LOGGER.error("Cannot load class library "+ className, e);
			return null;
		} catch (InstantiationException e) {
			LOGGER.error("Cannot instanciate class library "+ className, e);
			return null;
		} catch (IllegalAccessException e) {
			LOGGER.error("Cannot access to class library constructor "+className, e);
			return null;
		}
	}
}
