/*
 * Stand-in for the JallaTix ad SDK: the tracking module. It sends nothing; pushed actions are
 * kept in order with their event codes and can be read with getPushedActions().
 */
package com.jallatix.android;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class JallaTixTrackModule {

	private static JallaTixTrackModule instance;

	private final List<Pair<Integer, JallaTixAction>> pushedActions = new ArrayList<Pair<Integer, JallaTixAction>>();

	private JallaTixTrackModule() {
	}

	public static synchronized JallaTixTrackModule getInstance() {
		if (instance == null) {
			instance = new JallaTixTrackModule();
		}
		return instance;
	}

	public synchronized void pushJallaTixAction(int eventCode, JallaTixAction action) {
		pushedActions.add(new Pair<Integer, JallaTixAction>(eventCode, action));
	}

	/** (event code, action) pairs in push order; the live list, so a caller may clear it. */
	public List<Pair<Integer, JallaTixAction>> getPushedActions() {
		return pushedActions;
	}
}
