/*
 * Contract for building request XML and parsing the reply into a Vector.
 */
package com.zalrorix.portals_package1376.parse;

import java.util.ArrayList;
import java.util.Vector;

public interface PoolParse {
	Vector Parse(String result);
	
	void setXML(ArrayList<String> xml_list);
	
	String getXML();
}
