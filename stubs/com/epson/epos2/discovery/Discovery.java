// Stand-in for the Epson ePOS2 SDK (a printer device SDK, not served): discovery runs, but with no
// printer attached to this machine it finds none.
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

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
        // No Epson device is reachable here, so the listener is never called.
    }

    public static synchronized void stop() throws Epos2Exception {
        listener = null;
    }
}
