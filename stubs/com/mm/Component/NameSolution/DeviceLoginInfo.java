package com.mm.Component.NameSolution;

/** Stand-in for the name-solution login info: the port query plus the credentials. */
public class DeviceLoginInfo extends QueryPortInfo {
    public String user;
    public String passWord;
}
