/*
 * Stand-in for the db4o object database: the container interface callers store, query and
 * delete through.
 */
package com.db4o;

import com.db4o.ext.ExtObjectContainer;

public interface ObjectContainer {

	/** Adds obj (a java.io.Serializable) unless this very instance is already stored. */
	void store(Object obj);

	/** Writes every stored object to the file. */
	void commit();

	/** Removes the stored instance obj, or else the first stored object whose fields all equal obj's. */
	void delete(Object obj);

	/** Every stored object of the class, in insertion order. */
	<T> ObjectSet<T> query(Class<T> clazz);

	/**
	 * Stored objects of the template's class whose fields equal every field the template has set
	 * (non-null, non-zero, non-false), in insertion order. A null template gives all objects.
	 */
	<T> ObjectSet<T> queryByExample(Object template);

	/** Closes the container; uncommitted changes are not written. */
	boolean close();

	ExtObjectContainer ext();
}
