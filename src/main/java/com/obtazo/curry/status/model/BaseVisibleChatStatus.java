/*
 * Base for statuses that are shown to users and addressed to the whole topic.
 */
package com.obtazo.curry.status.model;

import com.obtazo.curry.endpoint.frame.Destination;

abstract class BaseVisibleChatStatus implements IChatStatus {

	@Override
	public Destination createDestination(String topic) {
		// Carries only the topic, with no recipient set.
		return new Destination(topic);
	}
	
	@Override
	public boolean isHidden() {
		return false;
	}
}
