package com.mm.buss.commonmodule.login;

import com.mm.device.Device;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the portal's device list: one Device element per device, with SN, Port, UserName and
 * PassWord attributes.
 */
public class DeviceListParser {
    private static final DeviceListParser instance = new DeviceListParser();

    public static DeviceListParser instance() {
        return instance;
    }

    /**
     * Adds the listed devices to list and returns how many, or returns -1 and adds none when the
     * XML does not parse. Source type 4 (portal-d) devices log in with mode 4, others with mode 0.
     */
    public int parseDeviceList(String xml, List<Device> list, int sourceType) {
        List<Device> devices = new ArrayList<Device>();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)))
                    .getElementsByTagName("Device");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element node = (Element) nodes.item(i);
                devices.add(new Device(0, node.getAttribute("SN"), node.getAttribute("Port"),
                        node.getAttribute("UserName"), node.getAttribute("PassWord"),
                        sourceType == 4 ? 4 : 0, 0));
            }
        } catch (Exception e) {
            return -1;
        }
        list.addAll(devices);
        return devices.size();
    }
}
