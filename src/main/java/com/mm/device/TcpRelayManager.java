/*
 * Keeps in memory, per device id string, whether that device goes through the TCP relay; an id
 * that was never set reads as false.
 */
package com.mm.device;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether each device, by id, is reached through the TCP relay.
 */
public class TcpRelayManager {
    private static final TcpRelayManager instance = new TcpRelayManager();

    private final Map<String, Boolean> relay = new HashMap<String, Boolean>();

    public static TcpRelayManager instance() {
        return instance;
    }

    public synchronized boolean isTcpRelay(String id) {
        return Boolean.TRUE.equals(relay.get(id));
    }

    /**
     * A later call for the same id replaces the earlier flag.
     */
    public synchronized void setTcpRelay(String id, boolean tcpRelay) {
        relay.put(id, tcpRelay);
    }
}
