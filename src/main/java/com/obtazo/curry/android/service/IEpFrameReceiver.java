package com.obtazo.curry.android.service;

import com.obtazo.curry.client.ReceiveDataListener;
import com.obtazo.curry.endpoint.frame.IEpFrame;

/**
 * Contract for routing endpoint frames to listeners keyed by frame class.
 */
public interface IEpFrameReceiver {

    /**
     * add listener to listen receiving the frame
     * @param type the type of the frame to be listen
     * @param listener the listener of the frame
     */
    <T extends IEpFrame> void addListener(Class<T> type, ReceiveDataListener<T> listener);

    /**
     * Drops every listener of every frame type.
     */
    void clearAllListeners();

    /**
     * received frame send to the receiver then pass to each the listener.
     */
    void onReceiveFrame(IEpFrame endPointFrame);

    <T1 extends IEpFrame> void removeListener(Class<T1> type, ReceiveDataListener<T1> listener);
}
