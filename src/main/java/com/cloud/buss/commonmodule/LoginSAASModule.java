package com.cloud.buss.commonmodule;

import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_LOGIN_INFO;
import com.lechange.opensdk.LCOpenSDK_LoginListener;
import com.mm.android.mobilecommon.utils.json.GsonHolder;
import com.mm.buss.commonmodule.login.DeviceLoginManager.ConnectMode;
import com.mm.device.Device;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The login module. It logs devices in through the device SDK, P2P devices by serial through a
 * registered P2P server and IP devices by address and port. Per key (serial, or id for IP
 * devices) it keeps the login-info JSON, the error code and the live session, and it reports
 * login results and disconnects to its listener.
 */
public class LoginSAASModule {
    /** DeviceLoginManager.eventLoginResult. */
    private static final int EVENT_LOGIN_RESULT = 4;

    private static final LoginSAASModule instance = new LoginSAASModule();

    private final List<String> p2pServers = new ArrayList<String>();
    private LCOpenSDK_LoginListener listener;
    private final Map<String, String> loginInfos = new HashMap<String, String>();
    private final Map<String, Integer> errCodes = new HashMap<String, Integer>();
    private final Map<String, Long> handles = new HashMap<String, Long>();
    private final Map<Long, DeviceLoginParams> sessions = new HashMap<Long, DeviceLoginParams>();

    public static LoginSAASModule instance() {
        return instance;
    }

    /** Makes host the only P2P server. */
    public synchronized void initP2pSvrWithHost(String host, int port, String user, String key,
                                                boolean ssl) {
        p2pServers.clear();
        p2pServers.add(host + ":" + port);
    }

    /** Nothing in this app sends reports, so the reporter server is not kept. */
    public void initReporterSvrWithHost(String host, int port, int type, int interval) {
    }

    public synchronized void addP2pSvr(String host, int port, String user, String key,
                                       boolean ssl) {
        p2pServers.add(host + ":" + port);
    }

    public synchronized void setListener(LCOpenSDK_LoginListener listener) {
        this.listener = listener;
    }

    /** Cloud devices log in by serial through P2P, with the password decrypted by deviceKey. */
    public List<DeviceLoginParams> getDeviceLoginParams(List<DeviceEntity> entities,
                                                        String deviceKey) {
        List<DeviceLoginParams> params = new ArrayList<DeviceLoginParams>();
        for (DeviceEntity entity : entities) {
            params.add(new DeviceLoginParams(entity.getSN(), ConnectMode.dahua_p2p.ordinal(),
                    Integer.parseInt(entity.getPort()), entity.getUserName(),
                    Easy4IpComponentApi.instance().AesDecrypt256(deviceKey,
                            entity.getPassWord())));
        }
        return params;
    }

    /** Local devices are keyed as DeviceLoginManager.loginDevice keys them. */
    public List<DeviceLoginParams> getDeviceLoginParamsForLocal(List<Device> devices) {
        List<DeviceLoginParams> params = new ArrayList<DeviceLoginParams>();
        for (Device device : devices) {
            boolean ip = isIPType(device);
            DeviceLoginParams param = new DeviceLoginParams(
                    ip ? String.valueOf(device.getId()) : device.getAddress(),
                    (ip ? ConnectMode.ip : ConnectMode.dahua_p2p).ordinal(),
                    Integer.parseInt(device.getPort()), device.getUserName(),
                    device.getPassword());
            if (ip) {
                param.setIP(device.getAddress());
            }
            params.add(param);
        }
        return params;
    }

    /** Logs each device in and reports the result to the listener. */
    public void addP2PDevices(List<DeviceLoginParams> params) {
        for (DeviceLoginParams param : params) {
            getLoginHandle(param, false, 10 * 1000);
            LCOpenSDK_LoginListener current;
            synchronized (this) {
                current = listener;
            }
            if (current != null) {
                current.onLoginResult(EVENT_LOGIN_RESULT, param.sn, getErrCode(param.sn),
                        param.connectMode, getLoginInfo(param.sn));
            }
        }
    }

    public synchronized void delDevices(List<DeviceLoginParams> params) {
        for (DeviceLoginParams param : params) {
            forget(param.sn);
        }
    }

    public synchronized void delAllDevices() {
        for (String key : new ArrayList<String>(handles.keySet())) {
            forget(key);
        }
        loginInfos.clear();
        errCodes.clear();
    }

    /** Logs the device out and drops all that is kept for it. */
    private void forget(String key) {
        Long handle = handles.remove(key);
        if (handle != null) {
            sessions.remove(handle);
            INetSDK.Logout(handle);
        }
        loginInfos.remove(key);
        errCodes.remove(key);
    }

    public boolean isIPType(Device device) {
        return device.getLoginMode() != 0 && device.getLoginMode() != 4;
    }

    /**
     * Logs the device in and returns the session handle, or 0. A new session of a key ends its
     * previous one.
     */
    public synchronized long getLoginHandle(DeviceLoginParams params, boolean fast,
                                            int timeoutMs) {
        int[] error = {INetSDK.ERR_UNREACHABLE};
        SDKDEV_LOGIN_INFO info = new SDKDEV_LOGIN_INFO();
        boolean ip = params.connectMode == ConnectMode.ip.ordinal();
        long handle = 0;
        if (ip || !p2pServers.isEmpty()) {
            handle = INetSDK.LoginEx(ip ? params.ip : params.sn, params.port, params.user,
                    params.password, info, error);
        }
        errCodes.put(params.sn, error[0]);
        loginInfos.put(params.sn, handle == 0 ? null : GsonHolder.getGson().toJson(info));
        if (handle != 0) {
            Long previous = handles.put(params.sn, handle);
            if (previous != null) {
                sessions.remove(previous);
                INetSDK.Logout(previous);
            }
            sessions.put(handle, params);
        }
        return handle;
    }

    public synchronized String getLoginInfo(String key) {
        return loginInfos.get(key);
    }

    public synchronized int getErrCode(String key) {
        Integer errCode = errCodes.get(key);
        return errCode == null ? 0 : errCode;
    }

    /** The device SDK's report that a session ended: passed on for the device it belonged to. */
    public void onDisconnect(long handle) {
        DeviceLoginParams params;
        LCOpenSDK_LoginListener current;
        synchronized (this) {
            params = sessions.remove(handle);
            if (params != null) {
                handles.remove(params.sn);
            }
            current = listener;
        }
        if (params != null && current != null) {
            current.onNetSDKDisconnect(params.sn, params.connectMode);
        }
    }
}
