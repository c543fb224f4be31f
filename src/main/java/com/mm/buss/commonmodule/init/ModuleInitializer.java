package com.mm.buss.commonmodule.init;

import com.cloud.buss.commonmodule.LoginSAASModule;
import com.company.NetSDK.INetSDK;

/**
 * Initialises the device SDK, whose disconnect reports go to the login module.
 */
public class ModuleInitializer {
    private static final ModuleInitializer instance = new ModuleInitializer();

    public static ModuleInitializer instance() {
        return instance;
    }

    public void init() {
        INetSDK.Init(handle -> LoginSAASModule.instance().onDisconnect(handle));
    }
}
