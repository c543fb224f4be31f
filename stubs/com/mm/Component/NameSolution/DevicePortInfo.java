package com.mm.Component.NameSolution;

/** Stand-in for the name-solution answer to a port query. */
public class DevicePortInfo {
    public int port;
    public String ip;

    public DevicePortInfo(int port, String ip) {
        this.port = port;
        this.ip = ip;
    }
}
