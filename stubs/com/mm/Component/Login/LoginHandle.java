package com.mm.Component.Login;

/** Stand-in for the login component's result of one device login. */
public class LoginHandle {
    public long handle;
    public int errorCode;
    public String deviceId;
    public String serialNumber;
    public int channelNumber;
    public int diskNumber;
    public int alarmInNumber;
    public int alarmOutNumber;
    public int dvrType;
    public int leftLogTimes;
}
