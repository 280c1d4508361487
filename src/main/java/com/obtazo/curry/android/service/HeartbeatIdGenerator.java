/*
 * Makes heartbeat ids of two kinds and tells them apart: random UUID strings, and special negative
 * integers.
 */
package com.obtazo.curry.android.service;

import java.util.UUID;

public class HeartbeatIdGenerator {
    private int hintNetworkUnstableId = -1;

	public String generateId(boolean isSpecial) {
		String heartbeatId = null;
		if (!isSpecial) {
			heartbeatId = UUID.randomUUID().toString();
		} else {
			hintNetworkUnstableId--;
			// Java's remainder keeps the sign, so -500 becomes 0 and is then set to -1. The
			// special ids cycle -2 down to -499, then -1.
			hintNetworkUnstableId %= 500;
			hintNetworkUnstableId = hintNetworkUnstableId == 0 ? -1 :hintNetworkUnstableId;
			heartbeatId = Integer.toString(hintNetworkUnstableId);
		}

		return heartbeatId;
	}
	
	public boolean isEmergencyCheck(String heartBeatId) {
        int[] position = new int[5];
        int i = 0;
        int current = 1;
        int next = 0;
        //guess uuid
        while (i < position.length) {
            if (current <= 0) {
                break;
            }
            current = position[i++] = heartBeatId.indexOf("-", next);
            next = position[i - 1] + 1;
        }
        // False only when four hyphens past index 0 are found and no fifth exists, as in a UUID.
        // For "-7" the scan stops at once and the result is true.
        if (i == position.length && current == -1) {
            return false;
        }
        return true;
	}
}
