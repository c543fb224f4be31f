package com.mm.buss.commonmodule.login;

/**
 * What a device tells of itself at login, read with Gson from the login-info JSON that
 * LoginSAASModule keeps per device.
 */
public class DevLoginInfo {
    private int chanNum;
    private int diskNum;
    private int inPortNum;
    private int outPortNum;
    private int DVRType;
    private int leftLogTimes;

    public int getChanNum() {
        return chanNum;
    }

    public int getDiskNum() {
        return diskNum;
    }

    public int getInPortNum() {
        return inPortNum;
    }

    public int getOutPortNum() {
        return outPortNum;
    }

    public int getDVRType() {
        return DVRType;
    }

    public int getLeftLogTimes() {
        return leftLogTimes;
    }
}
