/*
 * Keeps one error code per slot id in a static map; getInstance creates an entry on first use and
 * clear discards it, so the next getInstance starts over at 0.
 */
package kr.co.lanleno.dmpcontrol;

import java.util.HashMap;

/**
 * The last state of each slot, kept by slot id.
 */
public class AdStateManage {

	private static final HashMap<String, AdStateManage> states = new HashMap<String, AdStateManage>();

	private int error = 0;

	public static synchronized AdStateManage getInstance(String slotID) {
		AdStateManage state = states.get(slotID);
		if (state == null) {
			state = new AdStateManage();
			states.put(slotID, state);
		}
		return state;
	}

	public static synchronized void clear(String slotID) {
		states.remove(slotID);
	}

	public synchronized void setError(int error) {
		this.error = error;
	}

	public synchronized int getError() {
		return error;
	}
}
