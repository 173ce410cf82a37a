/*
 * Stand-in for the db4o object database: per-class settings. The small file store keeps the
 * settings but needs none of them (whole object graphs are serialized, nothing is indexed).
 */
package com.db4o.config;

import java.util.HashMap;
import java.util.Map;

public class Configuration {

	private final Map<Class<?>, ObjectClass> classes = new HashMap<Class<?>, ObjectClass>();

	public ObjectClass objectClass(Class<?> clazz) {
		ObjectClass objectClass = classes.get(clazz);
		if (objectClass == null) {
			objectClass = new ObjectClass();
			classes.put(clazz, objectClass);
		}
		return objectClass;
	}
}
