/*
 * Process-wide estimate of server time. setFrameReceiveTime records the offset between a server
 * timestamp and the local clock, and getTime adds that offset to a client time. A server time of
 * 10000 against a local 9000 gives an offset of 1000, so getTime(9500) returns 10500.
 */
package com.obtazo.util;

/** singleton */
public class ServerTime {
    private static ServerTime INSTANCE = new ServerTime();

    public static ServerTime getInstance() {
        return INSTANCE;
    }

    private long delta;
    private boolean adjusted = false;

    private ServerTime() {
    }

    public synchronized long getTime(long clientTime) {
        return delta + clientTime;
    }

    public synchronized boolean neverAdjusted() {
        return !adjusted;
    }

    public synchronized void setFrameReceiveTime(long serverTime) {
        delta = serverTime - System.currentTimeMillis();
        adjusted = true;
    }

    @Override
    public String toString() {
        return "ServerTime [delta=" + delta + ", adjusted=" + adjusted + "]";
    }
}
