/*
 * Routes incoming endpoint frames to listeners registered per frame class. A concurrent map holds
 * a copy-on-write list for each class, and addListener creates a list the first time a class is
 * seen. onReceiveFrame picks a class by instanceof, and receiveFrame casts the frame and calls
 * that class's listeners in the order they were added. A StopConnection frame, a frame of any type
 * not listed, or a class with no listeners reaches no one.
 */
package com.obtazo.curry.android.service;

import com.obtazo.curry.client.ReceiveDataListener;
import com.obtazo.curry.endpoint.frame.ErrorResponse;
import com.obtazo.curry.endpoint.frame.HeartbeatResponse;
import com.obtazo.curry.endpoint.frame.IEpFrame;
import com.obtazo.curry.endpoint.frame.LoginError;
import com.obtazo.curry.endpoint.frame.LoginResponse;
import com.obtazo.curry.endpoint.frame.ReceiveLiteText;
import com.obtazo.curry.endpoint.frame.ReceiveText;
import com.obtazo.curry.endpoint.frame.RpcError;
import com.obtazo.curry.endpoint.frame.RpcResponse;
import com.obtazo.curry.endpoint.frame.SendAck;
import com.obtazo.curry.endpoint.frame.SendError;
import com.obtazo.curry.endpoint.frame.StopConnection;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FrameReceiver implements IEpFrameReceiver{
    /**
     * Lookup uses the exact class chosen in onReceiveFrame, so a listener registered under a
     * supertype or subclass is never called.
     */
    private final ConcurrentHashMap<Class<? extends IEpFrame>, List<ReceiveDataListener<? extends IEpFrame>>> listenerMaps = new ConcurrentHashMap<>();

    /* (non-Javadoc)
     * @see com.obtazo.curry.android.service.IEpFrameReceiver#addListener(java.lang.Class, com.obtazo.curry.client.ReceiveDataListener)
     */
    @Override
    public <T1 extends IEpFrame> void addListener(Class<T1> type, final ReceiveDataListener<T1> listener) {

        // The lock makes get-then-put atomic, so two first registrations for one type cannot each
        // create a list and lose one. Removal and dispatch rely on the concurrent collections
        // instead.
        synchronized (this) {
            List<ReceiveDataListener<? extends IEpFrame>> listeners = this.listenerMaps.get(type);

            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
                this.listenerMaps.put(type, listeners);
            }

            // Duplicates are not checked: adding a listener twice makes it receive each frame
            // twice, and removeListener drops one copy per call.
            listeners.add(listener);
        }
    }

    /* (non-Javadoc)
     * @see com.obtazo.curry.android.service.IEpFrameReceiver#clearAllListeners()
     */
    @Override
    public void clearAllListeners() {
        // A dispatch already iterating a list it fetched before the clear still finishes on that
        // list.
        this.listenerMaps.clear();
    }

    /* (non-Javadoc)
     * @see com.obtazo.curry.android.service.IEpFrameReceiver#onReceiveFrame(com.obtazo.curry.endpoint.frame.IEpFrame)
     */
    @Override
    public void onReceiveFrame(IEpFrame epFrame) {
        // The first matching branch wins, so a frame implementing several of these types is sent
        // only under the earliest one.
        if(epFrame instanceof ReceiveText) {
            receiveFrame(ReceiveText.class, epFrame);
        } else if(epFrame instanceof SendAck) {
            receiveFrame(SendAck.class, epFrame);
        } else if(epFrame instanceof RpcResponse) {
            receiveFrame(RpcResponse.class, epFrame);
        } else if(epFrame instanceof RpcError) {
            receiveFrame(RpcError.class, epFrame);
        } else if(epFrame instanceof LoginResponse) {
            receiveFrame(LoginResponse.class, epFrame);
        } else if(epFrame instanceof LoginError) {
            receiveFrame(LoginError.class, epFrame);
        } else if(epFrame instanceof HeartbeatResponse) {
            receiveFrame(HeartbeatResponse.class, epFrame);
        } else if(epFrame instanceof SendError) {
            receiveFrame(SendError.class, epFrame);
        } else if(epFrame instanceof ErrorResponse) {
            receiveFrame(ErrorResponse.class, epFrame);
        } else if( epFrame instanceof ReceiveLiteText) {
            receiveFrame(ReceiveLiteText.class, epFrame);
        } else if( epFrame instanceof StopConnection) {
        }
    }


    /**
     * The unchecked listener cast holds because addListener's signature stores each listener only
     * under its own frame type.
     */
    private <T1 extends IEpFrame> void receiveFrame(Class<T1> clazz, IEpFrame epFrame) {
        List<ReceiveDataListener<? extends IEpFrame>> listeners = this.listenerMaps.get(clazz);

        if (listeners != null) {
            T1 response = clazz.cast(epFrame);

            for (ReceiveDataListener<? extends IEpFrame> listener : listeners) {
                ((ReceiveDataListener<T1>) listener).onReceive(response);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.obtazo.curry.android.service.IEpFrameReceiver#removeListener(java.lang.Class, com.obtazo.curry.client.ReceiveDataListener)
     */
    @Override
    public <T1 extends IEpFrame> void removeListener(Class<T1> type, ReceiveDataListener<T1> listener) {
        // An emptied list stays in the map, and later adds reuse it.
        List<ReceiveDataListener<? extends IEpFrame>> listeners = this.listenerMaps.get(type);

        if (listeners != null) {
            listeners.remove(listener);
        }

    }

}
