/*
 * Logs any object's toString at error level; a null object throws.
 */
package com.zalrorix.framework.log;

import android.util.Log;

public class Debug {
	public static void out(Object object){
		Log.e("Portals", "Portals "+object.toString());
	}
}
