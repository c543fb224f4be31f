/*
 * Callback for a device disconnect, given serial, port and device id.
 */
package com.mm.buss.commonmodule.login;

public interface DeviceStatusListener {
    void onDisconnect(String sn, int port, String deviceId);
}
