package com.zalrorix.framework.entity;

import java.io.Serializable;

/**
 * Supertype of every entity that a parser returns to a NetTask callback.
 */
public class BaseEntity implements Serializable {
	/**
	 * Fixed explicitly, so the serial form does not depend on a computed id.
	 */
	private static final long serialVersionUID = 1L;
}
