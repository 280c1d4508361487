/*
 * Callbacks for connection lifecycle events and for each frame sent or received.
 */
package com.obtazo.curry.client;

import com.obtazo.curry.endpoint.frame.IEpFrame;

public interface ConnectionListener {

	void onConnected();

	void onServerSelected();

	void onDisconnected();

	void onFrameSend(IEpFrame frame);

	void onFrameReceived(IEpFrame frame);
}
