/*
 * Stand-in for the JallaTix ad SDK: one tracking event's parameters.
 */
package com.jallatix.android;

import android.os.Bundle;

public class JallaTixAction {

	public Bundle params = new Bundle();
}
