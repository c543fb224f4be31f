package com.mm.Component.NameSolution;

/** Stand-in for the name-solution query of a device's port. */
public class QueryPortInfo {
    public String deviceID;
    public String deviceSequence;
    public String domain;
    public String[] p2pServer;
    public int port;
    public int iLocalPort;
    public int iP2PMode;
    public int isNetSDKOpt;
    public int LoginDeviceType;
}
