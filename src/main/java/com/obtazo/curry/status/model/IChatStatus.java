/*
 * A serializable chat status that picks its own destination within a topic and says whether it is
 * hidden.
 */
package com.obtazo.curry.status.model;

import com.obtazo.curry.endpoint.frame.Destination;

import java.io.Serializable;

public interface IChatStatus extends Serializable {
	Destination createDestination(String groupUid);
	boolean isHidden();
}
