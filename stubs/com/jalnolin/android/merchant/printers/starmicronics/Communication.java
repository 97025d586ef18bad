// Stand-in for Star Micronics' sample helper "Communication" (shipped with the StarIO SDK, not
// served): opens the port through StarIO, which fails here since no Star printer is attached.
package com.jalnolin.android.merchant.printers.starmicronics;

import android.content.Context;
import android.util.Log;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

public class Communication {
    private static final String TAG = "Communication";

    public enum Result {
        Success,
        ErrorUnknown,
        ErrorOpenPort,
        ErrorBeginCheckedBlock,
        ErrorEndCheckedBlock,
        ErrorWritePort,
        ErrorReadPort
    }

    public static StarPrinterStatus retrieveStatus(String portName, String portSettings, int timeout, Context context) {
        try {
            StarIOPort.getPort(portName, portSettings, timeout, context);
        } catch (StarIOPortException e) {
            Log.w(TAG, "Could not read status of " + portName + ": " + e.getMessage());
        }
        return null;
    }

    public static Result sendCommands(byte[] commands, String portName, String portSettings, int timeout, Context context) {
        if (commands == null || commands.length == 0) {
            return Result.ErrorUnknown;
        }
        try {
            StarIOPort.getPort(portName, portSettings, timeout, context);
        } catch (StarIOPortException e) {
            Log.w(TAG, "Could not send to " + portName + ": " + e.getMessage());
            return Result.ErrorOpenPort;
        }
        return Result.ErrorWritePort;
    }
}
