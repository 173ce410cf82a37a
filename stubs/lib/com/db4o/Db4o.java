/*
 * Stand-in for the db4o object database: entry point that hands out a configuration and opens
 * the file-backed object container (see FileObjectContainer).
 */
package com.db4o;

import com.db4o.config.Configuration;

public class Db4o {

	public static Configuration newConfiguration() {
		return new Configuration();
	}

	/**
	 * Opens (or creates on the first commit) the object file at path; throws when an existing
	 * file cannot be read.
	 */
	public static ObjectContainer openFile(Configuration configuration, String path) {
		// The configuration is ignored here, while db4o applies it.
		return new FileObjectContainer(path);
	}
}
