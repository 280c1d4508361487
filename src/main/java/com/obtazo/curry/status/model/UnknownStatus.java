/*
 * Fallback status returned when decoding fails; it is hidden and addressed to the whole topic.
 */
package com.obtazo.curry.status.model;

import com.obtazo.curry.endpoint.frame.Destination;

public enum UnknownStatus implements IChatStatus {
	INSTANCE {
		@Override
		public Destination createDestination(String topic) {
			return new Destination(topic);
		}

		@Override
		public boolean isHidden() {
			return true;
		}
	}

}
