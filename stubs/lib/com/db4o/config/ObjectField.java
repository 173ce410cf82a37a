/*
 * Stand-in for the db4o object database: settings of one field of a persistent class.
 */
package com.db4o.config;

public class ObjectField {

	boolean indexed;

	public void indexed(boolean flag) {
		indexed = flag;
	}
}
