package com.cloud.buss.commonmodule;

/**
 * How to log in one device. sn is the login module's key for it: the serial, or the id of a
 * device reached by IP.
 */
public class DeviceLoginParams {
    final String sn;
    final int connectMode;
    int port;
    final String user;
    final String password;
    int loginType;
    String ip = "";
    boolean tcpRelay;

    public DeviceLoginParams(String sn, int connectMode, int port, String user, String password) {
        this.sn = sn;
        this.connectMode = connectMode;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }

    public void setTcpRelay(boolean tcpRelay) {
        this.tcpRelay = tcpRelay;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
