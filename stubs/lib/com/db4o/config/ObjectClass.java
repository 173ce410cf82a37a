/*
 * Stand-in for the db4o object database: settings of one persistent class.
 */
package com.db4o.config;

import java.util.HashMap;
import java.util.Map;

public class ObjectClass {

	private final Map<String, ObjectField> fields = new HashMap<String, ObjectField>();
	boolean cascadeOnUpdate;
	boolean cascadeOnActivate;

	public ObjectField objectField(String name) {
		ObjectField field = fields.get(name);
		if (field == null) {
			field = new ObjectField();
			fields.put(name, field);
		}
		return field;
	}

	/**
	 * Only recorded; db4o would cascade store() updates into member objects.
	 */
	public void cascadeOnUpdate(boolean flag) {
		cascadeOnUpdate = flag;
	}

	public void cascadeOnActivate(boolean flag) {
		cascadeOnActivate = flag;
	}
}
