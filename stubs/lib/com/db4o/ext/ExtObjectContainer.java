/*
 * Stand-in for the db4o object database: extended container view, used for isClosed().
 */
package com.db4o.ext;

import com.db4o.ObjectContainer;

public interface ExtObjectContainer extends ObjectContainer {

	boolean isClosed();
}
