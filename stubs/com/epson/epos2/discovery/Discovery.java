// Stand-in for the Epson ePOS2 SDK (a printer device SDK, not served): a search finds the network
// printers of kind "epson" (stubserver.NetworkPrinters) that answer, and reports each to the
// listener as it is found, before start returns.
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import stubserver.NetworkPrinters;

public class Discovery {
    private static DiscoveryListener listener;

    public static synchronized void start(Context context, FilterOption filter, DiscoveryListener discoveryListener)
            throws Epos2Exception {
        if (context == null || filter == null || discoveryListener == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        if (listener != null) {
            // a search is already running
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        listener = discoveryListener;
        // The filter is ignored here, though the ePOS2 SDK searches only the port and device types
        // it names.
        for (NetworkPrinters.Device device : NetworkPrinters.search("epson")) {
            listener.onDiscovery(new DeviceInfo(device.name, "TCP:" + device.address, device.address, device.mac, ""));
        }
    }

    public static synchronized void stop() throws Epos2Exception {
        listener = null;
    }
}
