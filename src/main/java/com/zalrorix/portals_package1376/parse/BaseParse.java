/*
 * Contract for turning a response string into a Serializable and for supplying an XML string.
 */
package com.zalrorix.portals_package1376.parse;

import java.io.Serializable;

public interface BaseParse {
	public Serializable parse(String result);
	public String getXML();
}
