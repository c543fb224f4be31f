/*
 * Manages logins to devices through a P2P login module and a name-resolution service, and handles
 * that module's login-result and disconnect callbacks. The singleton's constructor registers P2P
 * and app-service hosts chosen by country code and UI language. It then queues an initialisation
 * task that sets this object as the module's listener. Callers build login parameters from a
 * stored device, based on its login mode, its category and whether it is an IP device, and get
 * back a LoginHandle filled from the device's JSON login info. On a login-result event the manager
 * logs the device in again quickly, caches its port in the "mapport" preferences, screens out
 * unsupported devices and syncs channel names, channel type and multi-play state. Disconnects are
 * forwarded to registered listeners, and device ids of 1000000 or more stand for database entities
 * offset by 1000000.
 */
package com.mm.buss.commonmodule.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cloud.buss.commonmodule.DeviceLoginParams;
import com.cloud.buss.commonmodule.LoginSAASModule;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.company.NetSDK.SDK_MULTIPLAY_EN;
import com.lechange.opensdk.LCOpenSDK_LoginListener;
import com.mm.Api.LoginParam;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.DevicePortInfo;
import com.mm.Component.NameSolution.NameSolution;
import com.mm.Component.NameSolution.QueryPortInfo;
import com.mm.android.app.AppContext;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.task.LoginTask;
import com.mm.android.mobilecommon.task.LoginTaskRunner;
import com.mm.android.mobilecommon.utils.json.GsonHolder;
import com.mm.buss.commonmodule.config.CommandSender;
import com.mm.buss.commonmodule.init.ModuleInitializer;
import com.mm.command.LoginRequest;
import com.mm.command.ResultHolder;
import com.mm.device.ChannelManager;
import com.mm.device.Device;
import com.mm.device.DeviceManager;
import com.mm.device.TcpRelayManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.logic.utility.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the LCOpenSDK login listener. The registration happens inside the task queued by the
 * constructor, so callbacks reach this object only after that task has run.
 */
public class DeviceLoginManager implements LCOpenSDK_LoginListener {

    /**
     * Created lazily by instance(). Creating it is what registers all P2P hosts with NameSolution
     * and queues the module setup.
     */
    private static DeviceLoginManager instance;

    /**
     * Fallback port that queryDevicePort returns when the name service gives no port information.
     */
    public static int defaultPort = 37777;
    /**
     * Login type for ordinary devices. altLoginType replaces it in loginDevice and
     * loginDeviceWithRetry when the device category is 1.
     */
    public static int defaultLoginType = 0;
    public static int altLoginType = 1;

    private Context context;

    /**
     * Status and event codes. In this class only eventLoginResult is compared against, in
     * onLoginResult, where any other event value is ignored.
     */
    public int statusOnline = 1;
    public int statusOffline = 2;
    public int statusConnecting = 3;
    public int eventLoginResult = 4;
    public int eventDisconnect = 5;

    /**
     * Runs the initialisation task queued by the constructor.
     */
    LoginTaskRunner taskRunner;
    /**
     * Registers one device with the P2P module when a message with what == 1 arrives. msg.obj must
     * be a Device, because it is cast without a check.
     */
    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Device device = (Device) msg.obj;
                // Ids at or above 1000000 map back to a database entity: device id 1000042 loads
                // entity 42, whose params are built with the account device key. buildLoginParam
                // applies the same offset in reverse. Lower ids are local devices whose params are
                // built directly.
                if (device.getId() >= 1000000) {
                    DeviceDao deviceDao = DeviceDao.getInstance(context,
                            AppContext.getUserProvider().getUsername(3));
                    DeviceEntity entity = deviceDao.getDeviceById(device
                            .getId() - 1000000);
                    if (entity != null) {
                        List<DeviceEntity> list = new ArrayList<DeviceEntity>();
                        list.add(entity);
                        List<DeviceLoginParams> params = LoginSAASModule
                                .instance().getDeviceLoginParams(list,
                                        AppContext.getAccountProvider().getDeviceKey());
                        LoginSAASModule.instance().addP2PDevices(params);
                    }
                } else {
                    List<Device> list = new ArrayList<Device>();
                    list.add(device);
                    List<DeviceLoginParams> params = LoginSAASModule.instance()
                            .getDeviceLoginParamsForLocal(list);
                    LoginSAASModule.instance().addP2PDevices(params);
                }
            }
        }
    };

    /**
     * Returns true when the default locale's language code is "vi". In that case the extra P2P
     * host is left out of the NameSolution registration, the module setup and every p2pServer list
     * built below.
     */
    private boolean isVietnamese() {
        if (Locale.getDefault().getLanguage() == null)
            return false;
        else
            return Locale.getDefault().getLanguage().trim().equals("vi");
    }

    /**
     * Records which region's host is currently registered with NameSolution, so refreshP2pServer
     * re-registers only when the country code has changed since.
     */
    private boolean useTmServer = false;

    /**
     * Registration order: the region host and its cloud setting, then the extra host unless the
     * language is Vietnamese, then the app service, and finally SSL. LoginSAASModule is configured
     * afterwards, on the task runner.
     */
    private DeviceLoginManager() {

        // Country code "TM" selects the second cloud host for both the P2P info and the cloud
        // setting. Every other code uses the first host. The choice is stored in useTmServer.
        if ("TM".equals(AppContext.getRegionHelper().getCountryCode(
                AppContext.getRegionHelper().getContext()))) {
            useTmServer = true;
            NameSolution.instance().AddP2PInfo("cloud-b.example",
                    "YOUR_P2P_KEY", "portal-a.example:443", 8800);
            NameSolution.instance().setEasy4ipCloud("cloud-b.example");
        } else {
            useTmServer = false;
            NameSolution.instance().AddP2PInfo("cloud-a.example",
                    "YOUR_P2P_KEY", "portal-a.example:443", 8800);
            NameSolution.instance().setEasy4ipCloud("cloud-a.example");
        }

        // Non-Vietnamese locales also register the extra host, paired with a different portal
        // domain.
        if (!isVietnamese()) {
            NameSolution.instance().AddP2PInfo("cloud-c.example",
                            "YOUR_P2P_KEY",
                            "portal-d.example:443",
                            8800);
        }

        // The app service is registered with an empty key on port 12378 and is also set as the
        // app-service endpoint on that port.
        NameSolution.instance().AddP2PInfo("appservice.example",
                "", "appservice.example", 12378);
        NameSolution.instance().setAppService("appservice.example",
                12378);
        NameSolution.instance().setUseSSL(true);

        // Module setup runs inside a LoginTask on the runner. It uses the host that
        // getDefaultP2pHost returns whatever the region, adds the same extra and app-service
        // servers, and ends with listener registration and ModuleInitializer.init().
        taskRunner = new LoginTaskRunner();
        LoginTask task = new LoginTask(
                null) {

            @Override
            public void run() throws BusinessException {
                LoginSAASModule.instance().initP2pSvrWithHost(
                        "cloud-a.example", 8800, "",
                        "YOUR_P2P_KEY", true);

                LoginSAASModule.instance().initReporterSvrWithHost(
                        "cloud-a.example", 8800, 1, 50);

                if (!isVietnamese())
                    LoginSAASModule
                            .instance()
                            .addP2pSvr("cloud-c.example", 8800, "",
                                    "YOUR_P2P_KEY", true);
                LoginSAASModule.instance().addP2pSvr(
                        "appservice.example", 12378, "",
                        "YOUR_P2P_KEY", true);

                // This is the registration that routes the module's login and disconnect callbacks
                // to this object.
                LoginSAASModule.instance().setListener(
                        DeviceLoginManager.this);

                ModuleInitializer.instance().init();

            }

        };
        taskRunner.submit(task);
    }

    /**
     * Returns the same host the constructor's task uses to initialise the P2P and reporter
     * servers.
     */
    public static String getDefaultP2pHost() {
        return "cloud-a.example";
    }

    /**
     * Parses the JSON login info with Gson into DevLoginInfo. It copies the channel, disk,
     * alarm-in and alarm-out counts, the DVR type and leftLogTimes into the handle and returns
     * that same handle. When Gson yields null, for example for a null or empty string, the handle
     * comes back unchanged.
     */
    private LoginHandle fillLoginHandle(LoginHandle handle, String loginInfo) {
        DevLoginInfo info = GsonHolder.getGson().fromJson(loginInfo,
                DevLoginInfo.class);

        if (info != null) {
            handle.channelNumber = info.getChanNum();
            handle.diskNumber = info.getDiskNum();
            handle.alarmInNumber = info.getInPortNum();
            handle.alarmOutNumber = info.getOutPortNum();
            handle.dvrType = info.getDVRType();
            handle.leftLogTimes = info.getLeftLogTimes();
            LogHelper.i("devlog", handle.channelNumber + "nums", null);
        }

        return handle;
    }

    /**
     * Asks the logged-in device whether multi-play is enabled and brings the stored Device and its
     * channels in line with the answer. Nothing happens if handle.deviceId matches no device or if
     * the query fails.
     */
    private void updateMultiplayState(LoginHandle handle) {

        Device device = DeviceManager.instance().getDeviceById(
                Integer.valueOf(handle.deviceId));
        if (device != null) {

            boolean isMultiPlay = device.isMultiPlay();
            int channelCount = device.getChannelCount();

            SDK_MULTIPLAY_EN multiPlay = new SDK_MULTIPLAY_EN();
            // QuerySystemInfo fills multiPlay within a 5000 ms timeout. A failed query keeps the
            // stored flag.
            if (INetSDK.QuerySystemInfo(handle.handle,
                    257,
                    multiPlay, 5000)) {
                boolean supportMultiPlay = multiPlay.nEnable > 0;
                // Writes only when the device's answer differs from the stored flag. channelCount
                // is read before the update and passed to ChannelManager along with the device.
                if (isMultiPlay != supportMultiPlay) {
                    device.setMultiPlay(supportMultiPlay);
                    DeviceManager.instance().updateDevice(device);
                    ChannelManager.instance().updateMultiPlay(device, channelCount);
                }
            }
        }
    }

    /**
     * Returns true when the logged-in device must be rejected. As a side effect it appends the
     * device type string to deviceType, and for two device types it overwrites handle.dvrType.
     * Both queries use handle.handle, so the login must already have succeeded.
     */
    public static boolean checkUnsupportedDevice(LoginHandle handle, StringBuffer deviceType) {

        boolean isDeviceInvalid = false;

        String oemFlag = OEMMoudle.instance().getIdentifier();

        // OEM identifier "KL" skips every check, returns false and leaves deviceType empty.
        if ("KL".equals(oemFlag)) {
            return isDeviceInvalid;
        }

        SDKDEV_VERSION_INFO info = new SDKDEV_VERSION_INFO();
        // A failed version query with a 5000 ms timeout counts as supported and leaves deviceType
        // empty. Callers then find no "VTO" in it and use channel type 0.
        if (!INetSDK.QueryDevState(handle.handle,
                15, info, 5000)) {
            isDeviceInvalid = false;
        } else {

            // deviceType is an out-parameter. onLoginResult passes its contents to
            // applyChannelInfo.
            deviceType.append(StringHelper.bytesToString(info.szDevType));

            // queryConfig writes into resultHolder.results[0], which is pre-filled with the
            // SDKDEV_SYSTEM_ATTR_CFG whose byDevType is read next.
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.type = 1;
            loginRequest.channel = 0;

            ResultHolder resultHolder = new ResultHolder();
            resultHolder.results = new Object[1];
            resultHolder.results[0] = new SDKDEV_SYSTEM_ATTR_CFG();
            CommandSender.instance().queryConfig(handle.handle, loginRequest, resultHolder);
            byte type = ((SDKDEV_SYSTEM_ATTR_CFG) resultHolder.results[0])
                    .byDevType;
            // Types 31 and 46 replace the DVR type that fillLoginHandle copied from the login
            // info.
            if (type == 31
                    || type == 46) {
                handle.dvrType = type;
            }
            // For the listed types the software version decides the result. Any type not listed,
            // other than 26, passes.
            switch (type) {
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 25:
                case 27:
                case 28:
                case 31:
                case 32:
                case 42:
                case 43:
                case 46: {
                    String softVersion = StringHelper
                            .bytesToString(info.szSoftWareVersion);
                    // A version containing "KL" is always rejected. Otherwise, when the OEM flag
                    // is not "DH" and getIsIdentifier() parses as true, the version must contain
                    // the flag: with flag "XY", version "V2.XY.1" passes and "V2.1" is rejected.
                    if (softVersion.contains("KL")) {
                        isDeviceInvalid = true;
                    } else {
                        if (!"DH".equals(oemFlag)
                                && Boolean.parseBoolean(OEMMoudle.instance()
                                .getIsIdentifier())) {
                            isDeviceInvalid = (!softVersion.contains(oemFlag));
                        } else {
                            isDeviceInvalid = false;
                        }
                    }
                }
                break;

                // device type 26 is not supported
                case 26:
                    isDeviceInvalid = true;
                    break;
                default:
                    isDeviceInvalid = false;
                    break;
            }

        }

        return isDeviceInvalid;
    }

    /**
     * Lazy singleton accessor. The first call runs the constructor and, with it, all host
     * registration.
     */
    public static DeviceLoginManager instance() {

        if (instance == null) {

            instance = new DeviceLoginManager();
        }

        return instance;
    }

    /**
     * Sets default channel names and the channel type after a successful login. Channel type is 1
     * when the device type string contains "VTO" and 0 otherwise. Nothing changes when the handle
     * reports no channels or the device id is unknown.
     */
    private void applyChannelInfo(LoginHandle handle, String deviceType) {
        int channelType = 0;
        if (deviceType.contains("VTO")) {
            channelType = 1;
        }
        int channelCount = handle.channelNumber;
        if (channelCount > 0) {
            String[] names = new String[channelCount];
            // Names use the OEM default channel name plus a two-digit index: with default name
            // "Channel" and 3 channels they are "Channel 01", "Channel 02" and "Channel 03".
            // Locale.US keeps the digits ASCII.
            for (int i = 0; i < names.length; ++i) {
                names[i] = String.format(Locale.US, "%s %02d",
                        OEMMoudle.instance().getDefaultChnName(), i + 1);
            }

            Device device = DeviceManager.instance().getDeviceById(
                    Integer.valueOf(handle.deviceId));

            if (device != null) {
                // Names are reset only when the stored channel count differs from the logged-in
                // count, so with an unchanged count the existing names are kept.
                if (device.getChannelCount() != channelCount) {
                    ChannelManager.instance().resetChannelNames(
                            Integer.valueOf(handle.deviceId), names);
                }

                // Only single-channel devices get the channel type, written both to the device and
                // to channel index 0.
                if (channelCount == 1) {
                    DeviceManager.instance().updateChannelType(channelType,
                            Integer.valueOf(handle.deviceId));
                    ChannelManager.instance().setChannelType(channelType,
                            Integer.valueOf(handle.deviceId), 0);
                }
            }
        }
    }

    /**
     * Writes channel type 1 or 0 to the device, depending on whether deviceType contains "VTO",
     * without looking at the channel count. An unknown device id changes nothing.
     */
    private void applyVtoType(LoginHandle handle, String deviceType) {
        int channelType = 0;
        if (deviceType.contains("VTO")) {
            channelType = 1;
        }

        Device device = DeviceManager.instance().getDeviceById(
                Integer.valueOf(handle.deviceId));

        if (device != null) {
            DeviceManager.instance().updateChannelType(channelType,
                    Integer.valueOf(handle.deviceId));
        }
    }

    /**
     * DeviceDao, SharedPreferences and isTcpRelayRequired all read this context, so it has to be
     * set before the handler runs, before loginDeviceWithRetry falls back to a port query and
     * before onLoginResult is called.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Notified by onNetSDKDisconnect. Duplicates are allowed and each copy is notified, remove
     * drops only the first match, and null entries are skipped when notifying.
     */
    private ArrayList<DeviceStatusListener> listeners = new ArrayList<DeviceStatusListener>();

    public void addListener(DeviceStatusListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DeviceStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * Ordinals go into DeviceLoginParams as the connect mode and are compared with the connectMode
     * argument of both callbacks, so reordering the constants changes those integers.
     */
    public static enum ConnectMode {
        dahua_p2p, lechange, ip;
    }

    /**
     * Asks the name service whether the serial needs a TCP relay. Synchronized, so concurrent
     * calls run one at a time.
     */
    public synchronized boolean isTcpRelayRequired(String sn) {

        boolean status = false;

        // Any country code other than "AE" returns false without a query.
        if (!AppContext.getRegionHelper().getCountryCode(context).equals("AE")) {
            return status;
        }

        String xml = NameSolution.instance().getTcpRelayInfo(new String[]{sn});

        LogHelper.i("devlog", "TcpRelayInfo:" + xml, null);
        try {

            // The last entry of "policy" decides the result: [1, 0] gives false and [0, 2] gives
            // true. A missing or empty array gives false, and so does unparsable JSON, because the
            // JSONObject constructor is the only call that throws.
            JSONObject objects = new JSONObject(xml);
            JSONArray array = objects.optJSONArray("policy");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    int opt = array.optInt(i);
                    if (opt == 0) {
                        status = false;
                    } else {
                        status = true;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * The result decides the login key. IP devices log in by numeric id plus address, and all
     * others by serial.
     */
    public boolean isIpDevice(Device device) {
        return LoginSAASModule.instance().isIPType(device);
    }

    /**
     * Builds the name-service login description for a device. isNetSDKOpt is set to 1 for device
     * category 1.
     */
    public DeviceLoginInfo buildDeviceLoginInfo(Device device) {

        DeviceLoginInfo loginInfo = new DeviceLoginInfo();
        loginInfo.deviceID = String.valueOf(device.getId());
        loginInfo.user = device.getUserName();
        loginInfo.passWord = device.getPassword();
        // The port is parsed from the stored string, so a non-numeric port throws
        // NumberFormatException.
        loginInfo.port = Integer.valueOf(device.getPort());

        if (device.getDeviceCategory() == 1) {// 响应VTO需求
            loginInfo.isNetSDKOpt = 1;
        }

        // Login mode picks the login device type. Modes 0 and 4 go through the P2P servers, with
        // type 3 for cloud serials and 0 otherwise. Modes 1 and 2 give type 1 and mode 3 gives
        // type 2, both with the address as domain. Any other mode leaves these fields at their
        // defaults.
        switch (device.getLoginMode()) {
            case 0:
                if (Device.isCloudSerial(device.getAddress())) {
                    loginInfo.LoginDeviceType = 3;
                    loginInfo.deviceSequence = device.getAddress();
                    // Vietnamese locales get only the region host. Others get the region host plus
                    // the extra host, matching what the constructor registered.
                    if (isVietnamese()) {
                        if ("TM".equals(AppContext.getRegionHelper().getCountryCode(AppContext.getRegionHelper().getContext()))) {
                            loginInfo.p2pServer = new String[]{"cloud-b.example"};
                        } else {
                            loginInfo.p2pServer = new String[]{"cloud-a.example"};
                        }
                    } else {
                        if ("TM".equals(AppContext.getRegionHelper().getCountryCode(AppContext.getRegionHelper().getContext()))) {
                            loginInfo.p2pServer =
                                    new String[]{"cloud-b.example", "cloud-c.example"};
                        } else {
                            loginInfo.p2pServer =
                                    new String[]{"cloud-a.example", "cloud-c.example"};
                        }
                    }
                    loginInfo.domain = "portal-a.example:443";
                } else {
                    loginInfo.LoginDeviceType = 0;
                    loginInfo.deviceSequence = device.getAddress();
                    if (isVietnamese()) {
                        if ("TM".equals(AppContext.getRegionHelper().getCountryCode(AppContext.getRegionHelper().getContext()))) {
                            loginInfo.p2pServer = new String[]{"cloud-b.example"};
                        } else {
                            loginInfo.p2pServer = new String[]{"cloud-a.example"};
                        }
                    } else {
                        if ("TM".equals(AppContext.getRegionHelper().getCountryCode(AppContext.getRegionHelper().getContext()))) {
                            loginInfo.p2pServer =
                                    new String[]{"cloud-b.example", "cloud-c.example"};
                        } else {
                            loginInfo.p2pServer =
                                    new String[]{"cloud-a.example", "cloud-c.example"};
                        }
                    }
                    loginInfo.domain = "portal-a.example:443";
                }
                break;
            case 1:
            case 2:
                loginInfo.LoginDeviceType = 1;
                loginInfo.domain = device.getAddress();
                break;
            case 3:
                loginInfo.LoginDeviceType = 2;
                loginInfo.domain = device.getAddress();
                break;
            // Mode 4 matches mode 0 except for its portal domain. The assignments at the top are
            // overwritten by whichever branch below runs.
            case 4:
                loginInfo.LoginDeviceType = 0;
                loginInfo.deviceSequence = device.getAddress();
                if (isVietnamese()) {
                    if ("TM".equals(AppContext.getRegionHelper().getCountryCode(AppContext.getRegionHelper().getContext()))) {
                        loginInfo.p2pServer = new String[]{"cloud-b.example"};
                    } else {
                        loginInfo.p2pServer = new String[]{"cloud-a.example"};
                    }
                } else {
                    if ("TM".equals(AppContext.getRegionHelper().getCountryCode(AppContext.getRegionHelper().getContext()))) {
                        loginInfo.p2pServer =
                                new String[]{"cloud-b.example", "cloud-c.example"};
                    } else {
                        loginInfo.p2pServer =
                                new String[]{"cloud-a.example", "cloud-c.example"};
                    }
                }
                loginInfo.domain = "portal-d.example:443";
                if (Device.isCloudSerial(device.getAddress())) {
                    loginInfo.LoginDeviceType = 3;
                    loginInfo.deviceSequence = device.getAddress();
                    if (isVietnamese()) {
                        if ("TM".equals(AppContext.getRegionHelper().getCountryCode(AppContext.getRegionHelper().getContext()))) {
                            loginInfo.p2pServer = new String[]{"cloud-b.example"};
                        } else {
                            loginInfo.p2pServer = new String[]{"cloud-a.example"};
                        }
                    } else {
                        if ("TM".equals(AppContext.getRegionHelper().getCountryCode(AppContext.getRegionHelper().getContext()))) {
                            loginInfo.p2pServer =
                                    new String[]{"cloud-b.example", "cloud-c.example"};
                        } else {
                            loginInfo.p2pServer =
                                    new String[]{"cloud-a.example", "cloud-c.example"};
                        }
                    }
                    loginInfo.domain = "portal-d.example:443";
                } else {
                    loginInfo.LoginDeviceType = 0;
                    loginInfo.deviceSequence = device.getAddress();
                    if (isVietnamese()) {
                        if ("TM".equals(AppContext.getRegionHelper().getCountryCode(AppContext.getRegionHelper().getContext()))) {
                            loginInfo.p2pServer = new String[]{"cloud-b.example"};
                        } else {
                            loginInfo.p2pServer = new String[]{"cloud-a.example"};
                        }
                    } else {
                        if ("TM".equals(AppContext.getRegionHelper().getCountryCode(AppContext.getRegionHelper().getContext()))) {
                            loginInfo.p2pServer =
                                    new String[]{"cloud-b.example", "cloud-c.example"};
                        } else {
                            loginInfo.p2pServer =
                                    new String[]{"cloud-a.example", "cloud-c.example"};
                        }
                    }
                    loginInfo.domain = "portal-d.example:443";
                }
                break;
        }

        return loginInfo;
    }

    /**
     * Makes a single login attempt through LoginSAASModule with a 10 s timeout, with no retry or
     * port query. The fast flag is passed straight to the module. onLoginResult calls this with
     * fast true and the login info it received.
     */
    public LoginHandle loginDevice(Device device, boolean fast, String loginInfo) {

        DeviceLoginInfo deviceLoginInfo = buildDeviceLoginInfo(device);

        LoginHandle loginHandle = new LoginHandle();

        // try quick login
        int iLocalPort = deviceLoginInfo.port;
        String sn = device.getAddress();
        ConnectMode mode = ConnectMode.dahua_p2p;
        String ip = "";
        // IP devices are keyed by numeric id and connect to their address directly. Everything
        // else is keyed by serial (the address) in P2P mode. The same key later reads the error
        // code and login info from the module.
        if (isIpDevice(device)) {
            sn = String.valueOf(device.getId());
            ip = device.getAddress();
            mode = ConnectMode.ip;
        }

        int loginType = defaultLoginType;
        if (device.getDeviceCategory() == 1) {// 响应VTO需求
            loginType = altLoginType;
        }

        DeviceLoginParams params = new DeviceLoginParams(sn, mode.ordinal(),
                iLocalPort, deviceLoginInfo.user, deviceLoginInfo.passWord);
        params.setLoginType(loginType);
        params.setIP(ip);
        // The relay flag comes from the decision cached in TcpRelayManager, which
        // loginDeviceWithRetry can update.
        params.setTcpRelay(TcpRelayManager.instance().isTcpRelay(
                String.valueOf(device.getId())));

        long iHandle = LoginSAASModule.instance().getLoginHandle(params, fast,
                10 * 1000);
        // Login info supplied by the caller takes priority. Only an empty value is fetched again
        // from the module by the same key.
        if (TextUtils.isEmpty(loginInfo)) {
            LogHelper.i("devlog_loginsuccess", "commponet return null Str",
                    null);
            loginInfo = LoginSAASModule.instance().getLoginInfo(sn);
        }
        LogHelper.i("devlog_loginsuccess", loginInfo + "", null);

        loginHandle.handle = iHandle;
        loginHandle.errorCode = LoginSAASModule.instance().getErrCode(sn);
        loginHandle.deviceId = deviceLoginInfo.deviceID;
        loginHandle.serialNumber = sn;

        return fillLoginHandle(loginHandle, loginInfo);
    }

    /**
     * Logs in a device stored as a database entity. The stored password is decrypted with the
     * given key before loginDeviceWithRetry runs.
     */
    public LoginHandle loginPushDevice(DeviceEntity deviceEntity,
                                       String key) {

        Device device = deviceEntity.toDevice();

        // The decrypted password replaces the one on the converted Device only. The entity itself
        // is not written here.
        String password = Easy4IpComponentApi.instance().AesDecrypt256(key,
                device.getPassword());
        device.setPassword(password);
        LogHelper.d("blue", "Push Device Pwd1:***", null);
        return loginDeviceWithRetry(device);

    }

    /**
     * Logs in with up to three attempts of 10 s each: fast, then normal, then normal again after a
     * port query. A non-zero handle stops the sequence. For example, a device whose stored port
     * changed fails twice, gets its port from the name service and succeeds on the third try.
     */
    public LoginHandle loginDeviceWithRetry(Device device) {

        DeviceLoginInfo loginInfo = buildDeviceLoginInfo(device);

        LoginHandle loginHandle = new LoginHandle();

        // try quick login
        int iLocalPort = loginInfo.port;
        String sn = device.getAddress();
        ConnectMode mode = ConnectMode.dahua_p2p;
        String ip = "";
        if (isIpDevice(device)) {
            sn = String.valueOf(device.getId());
            ip = device.getAddress();
            mode = ConnectMode.ip;
        }

        int loginType = defaultLoginType;
        if (device.getDeviceCategory() == 1) {// 响应VTO需求
            loginType = altLoginType;
        }

        DeviceLoginParams params = new DeviceLoginParams(sn, mode.ordinal(),
                iLocalPort, loginInfo.user, loginInfo.passWord);
        params.setLoginType(loginType);
        params.setIP(ip);
        params.setTcpRelay(TcpRelayManager.instance().isTcpRelay(
                String.valueOf(device.getId())));

        // A zero handle from the module is treated as failure and triggers the next attempt.
        long iHandle = LoginSAASModule.instance().getLoginHandle(params, true,
                10 * 1000);
        if (iHandle == 0) {
            iHandle = LoginSAASModule.instance().getLoginHandle(params, false,
                    10 * 1000);
        }

        // Login mode 3 skips the port query and relay refresh, but the third attempt still runs
        // with the unchanged params.
        if (iHandle == 0) {
            // maybe local port is not real, try query device.
            if (device.getLoginMode() != 3) {
                int port = queryDevicePort(device);

                // queryDevicePort falls back to defaultPort, so zero only arrives when the name
                // service itself reports port 0. In that case the stored port and params stay as
                // they were.
                if (port != 0) {
                    params.setPort(port);
                    // The port that was found is saved where the device lives: offset ids update
                    // entity id - 1000000 in DeviceDao, and local ids update DeviceManager.
                    if (device.getId() >= 1000000) {
                        DeviceDao deviceDao = DeviceDao.getInstance(context,
                                AppContext.getUserProvider().getUsername(3));
                        DeviceEntity entity = deviceDao.getDeviceById(device
                                .getId() - 1000000);
                        if (entity != null) {
                            entity.setPort(String.valueOf(port));
                            deviceDao.updateDevice(entity);
                        }
                    } else {
                        device.setPort(String.valueOf(port));
                        DeviceManager.instance().updateDevice(device);
                    }

                }

                // Only local devices get a fresh relay decision. It is cached for later logins,
                // while params keep the flag read before the first attempt.
                if (device.getId() < 1000000) {
                    boolean state = isTcpRelayRequired(device.getAddress());
                    TcpRelayManager.instance().setTcpRelay(
                            String.valueOf(device.getId()), state);
                }
            }

            iHandle = LoginSAASModule.instance().getLoginHandle(params, false,
                    10 * 1000);
        }

        // Login info is always fetched from the module here, by the same key used for the login.
        String loginResult = LoginSAASModule.instance().getLoginInfo(sn);
        LogHelper.i("devlog", loginResult + "", null);

        loginHandle.handle = iHandle;
        loginHandle.errorCode = LoginSAASModule.instance().getErrCode(sn);
        loginHandle.deviceId = loginInfo.deviceID;
        loginHandle.serialNumber = sn;

        return fillLoginHandle(loginHandle, loginResult);
    }

    /**
     * Re-registers the region host and cloud setting with NameSolution when the country code has
     * moved into or out of "TM" since the last registration. The extra host, the app service and
     * LoginSAASModule are left as they are.
     */
    public void refreshP2pServer() {
        if ("TM"
                .equals(AppContext.getRegionHelper().getCountryCode(AppContext.getRegionHelper().getContext()))) {

            if (!useTmServer) {
                NameSolution.instance().AddP2PInfo("cloud-b.example",
                        "YOUR_P2P_KEY", "portal-a.example:443", 8800);
                NameSolution.instance().setEasy4ipCloud(
                        "cloud-b.example");
                useTmServer = true;
            }
        } else {
            if (useTmServer) {
                NameSolution.instance().AddP2PInfo("cloud-a.example",
                        "YOUR_P2P_KEY", "portal-a.example:443", 8800);
                NameSolution.instance()
                        .setEasy4ipCloud("cloud-a.example");

                useTmServer = false;
            }
        }
    }

    /**
     * Looks up the device's port through the name service, using the same sequence, domain and
     * server list as a login. Synchronized, so concurrent lookups run one at a time.
     */
    public synchronized int queryDevicePort(Device device) {

        DeviceLoginInfo loginInfo = buildDeviceLoginInfo(device);

        QueryPortInfo portInfo = new QueryPortInfo();
        portInfo.deviceSequence = loginInfo.deviceSequence;
        portInfo.deviceID = loginInfo.deviceID;
        portInfo.domain = loginInfo.domain;
        portInfo.iP2PMode = loginInfo.iP2PMode;
        portInfo.isNetSDKOpt = loginInfo.isNetSDKOpt;
        portInfo.LoginDeviceType = loginInfo.LoginDeviceType;
        portInfo.p2pServer = loginInfo.p2pServer;
        portInfo.port = loginInfo.port;
        portInfo.iLocalPort = loginInfo.iLocalPort;

        DevicePortInfo devicePortInfo = NameSolution.instance().getDeviceInfo(
                portInfo, null);

        // Stays at defaultPort, 37777, when getDeviceInfo returns null. Otherwise the service's
        // port is used as is, even zero.
        int port = defaultPort;

        if (devicePortInfo != null) {
            LogHelper.i("devlog", devicePortInfo.port + devicePortInfo.ip, null);
            port = devicePortInfo.port;
        }

        return port;
    }

    public void removeAllDevices() {
        LoginSAASModule.instance().delAllDevices();
    }

    /**
     * Removes one local device from the P2P module using the same params it was added with. An
     * unknown id does nothing.
     */
    public void removeLocalDevice(int deviceId) {
        Device device = DeviceManager.instance().getDeviceById(deviceId);
        if (device != null) {
            List<Device> list = new ArrayList<Device>();
            list.add(device);
            List<DeviceLoginParams> params = LoginSAASModule.instance()
                    .getDeviceLoginParamsForLocal(list);
            LoginSAASModule.instance().delDevices(params);
        }
    }

    /**
     * Builds login params for a database entity. The password is decrypted with pwd as key, the
     * login type is fixed at 0 and the serial is used as the sequence.
     */
    public LoginParam buildLoginParam(DeviceEntity entity, String pwd) {

        LoginParam info = new LoginParam();
        // Adds the 1000000 offset, so entity 42 becomes device id 1000042, which the handler and
        // onLoginResult map back to the entity.
        info.deviceID = String.valueOf(entity.getId() + 1000000);
        info.user = entity.getUserName();
        info.passWord = Easy4IpComponentApi.instance().AesDecrypt256(pwd,
                entity.getPassWord());
        info.port = Integer.valueOf(entity.getPort());
        info.loginType = 0;
        info.deviceSequence = entity.getSN();

        if (isVietnamese()) {
            if ("TM".equals(AppContext.getRegionHelper().getCountryCode(AppContext.getRegionHelper().getContext()))) {
                info.p2pServer = new String[]{"cloud-b.example"};
            } else {
                info.p2pServer = new String[]{"cloud-a.example"};
            }
        } else {
            if ("TM".equals(AppContext.getRegionHelper().getCountryCode(AppContext.getRegionHelper().getContext()))) {
                info.p2pServer =
                        new String[]{"cloud-b.example", "cloud-c.example"};
            } else {
                info.p2pServer = new String[]{"cloud-a.example", "cloud-c.example"};
            }
        }

        return info;
    }

    /**
     * Fetches the account's device list from a portal chosen by sourceType, fills list through
     * DeviceListParser and returns that parser's result.
     */
    public int queryDeviceList(String userName, String usercode,
                               int sourceType, List<Device> list) {

        String domain = "portal-a.example:443";
        // Source types 0, 1, 2 and 4 each select a portal. Type 3 or any unknown value keeps the
        // type-0 portal.
        switch (sourceType) {
            case 0:
                domain = "portal-a.example:443";
                break;
            case 1:
                domain = "portal-b.example:443";
                break;
            case 2:
                domain = "portal-c.example:443";
                break;
            case 4:
                domain = "portal-d.example:443";
                break;
        }

        String xml = NameSolution.instance().GetDeviceList(userName, usercode,
                domain);

        return DeviceListParser.instance().parseDeviceList(xml, list, sourceType);

    }

    /**
     * Builds login params for a stored Device with the same login-mode rules as
     * buildDeviceLoginInfo, except that modes 0 and 4 are handled alike and set no domain.
     */
    public LoginParam buildLoginParamFromDevice(Device device) {

        LoginParam info = new LoginParam();
        info.deviceID = String.valueOf(device.getId());
        info.user = device.getUserName();
        info.passWord = device.getPassword();
        info.port = Integer.valueOf(device.getPort());

        // Modes other than 0 to 4 leave loginType, sequence, domain and servers unset.
        switch (device.getLoginMode()) {
            case 0:
            case 4:
                if (Device.isCloudSerial(device.getAddress())) {
                    info.loginType = 3;
                    info.deviceSequence = device.getAddress();

                    if (isVietnamese()) {
                        if ("TM".equals(AppContext.getRegionHelper().getCountryCode(
                                AppContext.getRegionHelper().getContext()))) {
                            info.p2pServer =
                                    new String[]{"cloud-b.example"};
                        } else {
                            info.p2pServer = new String[]{"cloud-a.example"};
                        }
                    } else {
                        if ("TM".equals(AppContext.getRegionHelper().getCountryCode(
                                AppContext.getRegionHelper().getContext()))) {
                            info.p2pServer =
                                    new String[]{"cloud-b.example",
                                            "cloud-c.example"};
                        } else {
                            info.p2pServer =
                                    new String[]{"cloud-a.example",
                                            "cloud-c.example"};
                        }

                    }
                } else {
                    info.loginType = 0;
                    info.deviceSequence = device.getAddress();
                    if (isVietnamese()) {
                        if ("TM".equals(AppContext.getRegionHelper().getCountryCode(
                                AppContext.getRegionHelper().getContext()))) {
                            info.p2pServer =
                                    new String[]{"cloud-b.example"};
                        } else {
                            info.p2pServer = new String[]{"cloud-a.example"};
                        }
                    } else {
                        if ("TM".equals(AppContext.getRegionHelper().getCountryCode(
                                AppContext.getRegionHelper().getContext()))) {
                            info.p2pServer =
                                    new String[]{"cloud-b.example",
                                            "cloud-c.example"};
                        } else {
                            info.p2pServer =
                                    new String[]{"cloud-a.example",
                                            "cloud-c.example"};
                        }

                    }
                }
                break;
            case 1:
            case 2:
                info.loginType = 1;
                info.domain = device.getAddress();
                break;
            case 3:
                info.loginType = 2;
                info.domain = device.getAddress();
                break;
        }

        return info;
    }

    /**
     * Handles only the login-result event. The device is resolved by id for IP mode and by serial
     * otherwise, and an unknown device ends the call.
     */
    @Override
    public void onLoginResult(int event, String deviceId, int errCode,
                              int connectMode, String loginInfo) {

        Log.i("login_tag", "login result" + errCode + "  " + deviceId
                + "   " + event);
        if (event == eventLoginResult) {

            Device device = null;
            int lport = 0;
            int id = 0;

            // In IP mode deviceId is the numeric id, so Integer.parseInt throws on anything else.
            // The stored port is parsed the same way in both branches.
            if (connectMode == ConnectMode.ip.ordinal()) {
                id = Integer.parseInt(deviceId);
                device = DeviceManager.instance().getDeviceById(id);
                if (device == null)
                    return;
                lport = Integer.parseInt(device.getPort());
            } else {
                device = DeviceManager.instance().getDeviceBySn(deviceId);
                if (device == null)
                    return;

                lport = Integer.parseInt(device.getPort());
                id = device.getId();
            }

            // For offset ids only the stored port is cached, under the entity's serial in
            // "mapport". There is no second login and no device checks.
            if (id >= 1000000) {
                DeviceDao deviceDao = DeviceDao.getInstance(context,
                        AppContext.getUserProvider().getUsername(3));
                DeviceEntity entity = deviceDao.getDeviceById(id - 1000000);
                if (entity != null) {
                    SharedPreferences preferences = context
                            .getSharedPreferences("mapport",
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor mapEdit = preferences.edit();
                    mapEdit.putInt(entity.getSN(), lport);
                    mapEdit.commit();
                }
            } else {

                // Local devices are logged in again on the fast path, reusing the callback's login
                // info. The port cached next is the stored port read before this login.
                LoginHandle loginHandle = loginDevice(device, true, loginInfo);

                // save the local port of the device
                SharedPreferences preferences = context
                        .getSharedPreferences("mapport",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor mapEdit = preferences.edit();
                mapEdit.putInt(device.getAddress(), lport);
                mapEdit.commit();

                StringBuffer deviceType = new StringBuffer();
                // Categories 1 and 2 skip the unsupported-device check. Category 1 only gets its
                // channel type, and category 2 gets nothing beyond the port cache.
                if (device.getDeviceCategory() != 1 && device.getDeviceCategory() != 2) {
                    // 检查是否不再支持设备
                    if (checkUnsupportedDevice(loginHandle, deviceType)) {
                        // The error code is set on the local handle only. This method returns
                        // nothing, so the code stays with that handle.
                        loginHandle.errorCode = -2147483569;// 不再支持设备;
                    } else {
                        // 根据设备类型设置通道列表
                        applyChannelInfo(loginHandle,
                                deviceType.toString());
                        // 设置多画面状态
                        updateMultiplayState(loginHandle);
                    }

                } else if (device.getDeviceCategory() == 1) {

                    applyVtoType(loginHandle, deviceType.toString());
                }
            }

        }
    }

    /**
     * Forwards a disconnect to every non-null listener with the device's address, its stored port
     * and its numeric id as a string. An unknown device sends no notification.
     */
    @Override
    public void onNetSDKDisconnect(String deviceId, int connectMode) {
        Log.i("login_tag", "disconnect" + deviceId);

        String sn = "";
        int lport = 0;
        if (connectMode == ConnectMode.ip.ordinal()) {
            Device device = DeviceManager.instance().getDeviceById(
                    Integer.parseInt(deviceId));
            if (device == null)
                return;
            sn = device.getAddress();
            lport = Integer.parseInt(device.getPort());

        } else {
            Device device = DeviceManager.instance().getDeviceBySn(deviceId);
            if (device == null)
                return;

            sn = device.getAddress();
            lport = Integer.parseInt(device.getPort());
            // In P2P mode deviceId arrives as the serial, so it is replaced with the numeric id.
            // Listeners get the same id form in both modes.
            deviceId = String.valueOf(device.getId());
        }

        // Listeners are called in the order they were added, on the callback's thread.
        for (DeviceStatusListener listener : listeners) {
            if (listener != null) {
                listener.onDisconnect(sn, lport, deviceId);
            }
        }
    }

}
