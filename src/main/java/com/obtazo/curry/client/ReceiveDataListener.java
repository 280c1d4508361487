/*
 * Callback that receives incoming frames, typed to one IEpFrame subtype per listener.
 */
package com.obtazo.curry.client;

import com.obtazo.curry.endpoint.frame.IEpFrame;

public interface ReceiveDataListener<T extends IEpFrame> {

  void onReceive(T frame);

}
