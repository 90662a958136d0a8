/*
 * Reads usb-device entries from an XML resource into filter objects and tests a UsbDevice against
 * them. getDeviceFilters walks the parser once and turns each entry's numeric attributes into ints
 * through intAttr. matches(UsbDevice) first rejects on vendor, product and the two names, then
 * accepts on the class triple at device level or at any interface.
 */
package com.selvovel.glass3.library.usb;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * One &lt;usb-device&gt; entry of a device filter XML resource: vendor id, product id, class,
 * subclass and protocol (-1 = any) and the manufacturer and product names (null = any). A device
 * matches when the device itself or one of its interfaces matches every given value.
 */
public class DeviceFilter {
    public final int vendorId;
    public final int productId;
    public final int deviceClass;
    public final int deviceSubclass;
    public final int deviceProtocol;
    public final String manufacturerName;
    public final String productName;

    public DeviceFilter(int vendorId, int productId, int deviceClass, int deviceSubclass, int deviceProtocol,
                        String manufacturerName, String productName) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.deviceClass = deviceClass;
        this.deviceSubclass = deviceSubclass;
        this.deviceProtocol = deviceProtocol;
        this.manufacturerName = manufacturerName;
        this.productName = productName;
    }

    /** Reads every &lt;usb-device&gt; entry of the XML resource. */
    public static List<DeviceFilter> getDeviceFilters(Context context, int deviceFilterXmlId) {
        List<DeviceFilter> filters = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(deviceFilterXmlId);
        try {
            // Pull loop where every pass advances with next(). Only start tags named usb-device
            // become filters, so other elements, attributes and nesting are passed over.
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    filters.add(new DeviceFilter(
                            intAttr(parser, "vendor-id"),
                            intAttr(parser, "product-id"),
                            intAttr(parser, "class"),
                            intAttr(parser, "subclass"),
                            intAttr(parser, "protocol"),
                            parser.getAttributeValue(null, "manufacturer-name"),
                            parser.getAttributeValue(null, "product-name")));
                }
                event = parser.next();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad device filter resource " + deviceFilterXmlId, e);
        } finally {
            // Releases the parser on both the normal and the failing path.
            parser.close();
        }
        return filters;
    }

    private static int intAttr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // A missing or empty attribute becomes -1, which the match methods treat as any value.
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        value = value.trim();
        // After trimming, a 0x or 0X prefix means hexadecimal, so "0x1d6b" gives 7531. Otherwise
        // the value is read as decimal, so "7531" gives the same number.
        if (value.startsWith("0x") || value.startsWith("0X")) {
            return Integer.parseInt(value.substring(2), 16);
        }
        return Integer.parseInt(value);
    }

    /**
     * A -1 in any of the three filter fields accepts every value of that field on its own.
     */
    private boolean matches(int clazz, int subclass, int protocol) {
        return (deviceClass == -1 || clazz == deviceClass)
                && (deviceSubclass == -1 || subclass == deviceSubclass)
                && (deviceProtocol == -1 || protocol == deviceProtocol);
    }

    public boolean matches(UsbDevice device) {
        if (vendorId != -1 && device.getVendorId() != vendorId) {
            return false;
        }
        if (productId != -1 && device.getProductId() != productId) {
            return false;
        }
        // Names are compared exactly and case-sensitively. A device whose reported name is null
        // fails any filter that sets that name.
        if (manufacturerName != null && !manufacturerName.equals(device.getManufacturerName())) {
            return false;
        }
        if (productName != null && !productName.equals(device.getProductName())) {
            return false;
        }
        // Tries the device-level triple first. If that fails, the loop below lets any single
        // matching interface pass the whole device, which covers devices that declare their class
        // per interface.
        if (matches(device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol())) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (matches(intf.getInterfaceClass(), intf.getInterfaceSubclass(), intf.getInterfaceProtocol())) {
                return true;
            }
        }
        return false;
    }
}
