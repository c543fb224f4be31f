package com.mm.Api;

/** Stand-in for the login component's parameters of one device login. */
public class LoginParam {
    public String deviceID;
    public String user;
    public String passWord;
    public int port;
    public int loginType;
    public String deviceSequence;
    public String[] p2pServer;
    public String domain;
}
