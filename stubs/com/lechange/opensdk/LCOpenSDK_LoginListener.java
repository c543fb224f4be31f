package com.lechange.opensdk;

/** Stand-in for the outside SDK's login listener interface, as its implementers call it. */
public interface LCOpenSDK_LoginListener {
    void onLoginResult(int event, String deviceId, int errCode, int connectMode, String loginInfo);

    void onNetSDKDisconnect(String deviceId, int connectMode);
}
