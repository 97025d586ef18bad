// Stand-in for Star Micronics' sample helper "Communication" (shipped with the StarIO SDK, not
// served): opens the port through the StarIO stand-in, reads the printer's status and sends the
// commands when it is ready.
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
            return StarIOPort.getPort(portName, portSettings, timeout, context).readStatus();
        } catch (StarIOPortException e) {
            Log.w(TAG, "Could not read status of " + portName + ": " + e.getMessage());
            return null;
        }
    }

    public static Result sendCommands(byte[] commands, String portName, String portSettings, int timeout, Context context) {
        if (commands == null || commands.length == 0) {
            return Result.ErrorUnknown;
        }
        // The port is never released here, unlike the sample, which frees it after sending.
        StarIOPort port;
        try {
            port = StarIOPort.getPort(portName, portSettings, timeout, context);
        } catch (StarIOPortException e) {
            Log.w(TAG, "Could not send to " + portName + ": " + e.getMessage());
            return Result.ErrorOpenPort;
        }
        try {
            // No checked block is opened: an offline status is reported as ErrorBeginCheckedBlock,
            // and a refused write below as ErrorEndCheckedBlock.
            if (port.readStatus().offline) return Result.ErrorBeginCheckedBlock;
        } catch (StarIOPortException e) {
            return Result.ErrorReadPort;
        }
        try {
            if (!port.write(commands)) return Result.ErrorEndCheckedBlock;
        } catch (StarIOPortException e) {
            return Result.ErrorWritePort;
        }
        return Result.Success;
    }
}
