/*
 * Stand-in for the db4o object database: query result, a list of the stored instances.
 */
package com.db4o;

import java.util.List;

public interface ObjectSet<T> extends List<T> {
}
