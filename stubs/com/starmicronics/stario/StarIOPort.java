// Stand-in for Star Micronics StarIO (a printer device SDK, not served): searches find no printer
// and ports cannot be opened, since no Star printer is attached to this machine.
package com.starmicronics.stario;

import android.content.Context;

import java.util.ArrayList;

public class StarIOPort {
    public static ArrayList<PortInfo> searchPrinter(String target) throws StarIOPortException {
        if (target == null) {
            throw new StarIOPortException("Invalid search target");
        }
        return new ArrayList<>();
    }

    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context)
            throws StarIOPortException {
        throw new StarIOPortException("Failed to open port " + portName);
    }
}
