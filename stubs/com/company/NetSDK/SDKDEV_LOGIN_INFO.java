package com.company.NetSDK;

/** Stand-in for the device SDK's login report: what a device tells of itself at login. */
public class SDKDEV_LOGIN_INFO {
    public int chanNum;
    public int diskNum;
    public int inPortNum;
    public int outPortNum;
    public int DVRType;
}
