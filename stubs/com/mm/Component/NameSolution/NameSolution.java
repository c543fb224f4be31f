package com.mm.Component.NameSolution;

import com.company.NetSDK.INetSDK;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement for the name-solution component and the P2P, relay and portal servers behind it.
 * It keeps what is registered with it and answers port, relay-policy and device-list queries
 * from the device stand-in's table (INetSDK.devices).
 */
public class NameSolution {
    private static final NameSolution instance = new NameSolution();

    /** Registered P2P servers: host to "portal domain, port". */
    public final Map<String, String> p2pInfos = new LinkedHashMap<String, String>();
    public volatile String easy4ipCloud;
    public volatile String appService;
    public volatile boolean useSSL;

    public static NameSolution instance() {
        return instance;
    }

    public synchronized void AddP2PInfo(String host, String key, String domain, int port) {
        p2pInfos.put(host, domain + ", " + port);
    }

    public void setEasy4ipCloud(String host) {
        easy4ipCloud = host;
    }

    public void setAppService(String host, int port) {
        appService = host + ":" + port;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    /** The port and address of the device named by serial, else by domain; null if unknown. */
    public DevicePortInfo getDeviceInfo(QueryPortInfo query, Object reserved) {
        INetSDK.StandIn device = INetSDK.find(
                query.deviceSequence != null ? query.deviceSequence : query.domain);
        return device == null ? null : new DevicePortInfo(device.port, device.address);
    }

    /** {"policy":[...]}: the relay policy entries of the given serials, in order. */
    public String getTcpRelayInfo(String[] serials) {
        StringBuilder policy = new StringBuilder();
        for (String serial : serials) {
            INetSDK.StandIn device = INetSDK.find(serial);
            for (int i = 0; device != null && i < device.relayPolicy.length; i++) {
                policy.append(policy.length() == 0 ? "" : ",").append(device.relayPolicy[i]);
            }
        }
        return "{\"policy\":[" + policy + "]}";
    }

    /**
     * The portal's XML list of the devices that user owns. The user code is not checked and
     * every portal domain answers alike.
     */
    public String GetDeviceList(String user, String usercode, String domain) {
        StringBuilder xml = new StringBuilder("<DeviceList>");
        for (INetSDK.StandIn device : INetSDK.devices) {
            if (device.owner.equals(user)) {
                xml.append("<Device SN=\"").append(escape(device.serial))
                        .append("\" Port=\"").append(device.port)
                        .append("\" UserName=\"").append(escape(device.user))
                        .append("\" PassWord=\"").append(escape(device.password))
                        .append("\"/>");
            }
        }
        return xml.append("</DeviceList>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
