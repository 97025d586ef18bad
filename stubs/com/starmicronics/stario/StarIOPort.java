// Stand-in for Star Micronics StarIO (a printer device SDK, not served): searches the network
// printers of kind "star" (stubserver.NetworkPrinters) and opens a port to one by its port name
// ("TCP:" and its address); the port reads the printer's status and writes commands to it.
package com.starmicronics.stario;

import android.content.Context;
import android.graphics.Bitmap;

import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.util.ArrayList;
import java.util.List;

import stubserver.NetworkPrinters;

public class StarIOPort {
    private static final String TCP = "TCP:";

    private final NetworkPrinters.Device device;

    private StarIOPort(NetworkPrinters.Device device) {
        this.device = device;
    }

    public static ArrayList<PortInfo> searchPrinter(String target) throws StarIOPortException {
        if (target == null) {
            throw new StarIOPortException("Invalid search target");
        }
        ArrayList<PortInfo> found = new ArrayList<>();
        // Only network printers are on hand; Bluetooth and USB searches find none.
        if (target.startsWith(TCP)) {
            for (NetworkPrinters.Device device : NetworkPrinters.search("star")) {
                found.add(new PortInfo(TCP + device.address, device.mac, device.name, ""));
            }
        }
        return found;
    }

    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context)
            throws StarIOPortException {
        // Port settings, timeout and context are ignored; only a "TCP:" name for a reachable
        // printer opens a port.
        NetworkPrinters.Device device = portName != null && portName.startsWith(TCP)
                ? NetworkPrinters.at("star", portName.substring(TCP.length())) : null;
        if (device == null || !device.isReachable()) {
            throw new StarIOPortException("Failed to open port " + portName);
        }
        return new StarIOPort(device);
    }

    /** The printer's status as it answers now. */
    public StarPrinterStatus readStatus() throws StarIOPortException {
        if (!device.isReachable()) throw new StarIOPortException("Printer " + device.name + " does not answer");
        StarPrinterStatus status = new StarPrinterStatus();
        // Fixed length; only the cover, paper and offline flags are set and the rest stay false,
        // unlike a real reading of the printer's status bytes.
        status.rawLength = 9;
        status.coverOpen = device.getState() == NetworkPrinters.State.COVER_OPEN;
        status.receiptPaperEmpty = device.getState() == NetworkPrinters.State.PAPER_EMPTY;
        status.offline = device.getState() != NetworkPrinters.State.ONLINE;
        return status;
    }

    /** Sends a command stream made by the command builder; false when the printer took nothing. */
    public boolean write(byte[] commands) throws StarIOPortException {
        // Accepts only SimpleCommandBuilder's tag format and throws on other bytes; the real port
        // passes any bytes through to the printer.
        if (!device.isReachable()) throw new StarIOPortException("Printer " + device.name + " does not answer");
        List<String> names = new ArrayList<>();
        List<Bitmap> images = new ArrayList<>();
        int i = 0;
        while (i < commands.length) {
            int tag = commands[i++];
            switch (tag) {
                case 'B':
                    names.add("begin " + StarIoExt.Emulation.values()[commands[i++]]);
                    break;
                case 'I':
                    names.add("international " + ICommandBuilder.InternationalType.values()[commands[i++]]);
                    break;
                case 'S':
                    names.add("sound " + ICommandBuilder.SoundChannel.values()[commands[i++]] + " x" + commands[i++]);
                    break;
                case 'P': {
                    int width = ((commands[i] & 0xff) << 8) | (commands[i + 1] & 0xff);
                    int height = ((commands[i + 2] & 0xff) << 8) | (commands[i + 3] & 0xff);
                    // Skips the four size bytes and the diffusion flag, which is ignored.
                    i += 5;
                    Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    int rowBytes = (width + 7) / 8;
                    int[] row = new int[width];
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            boolean dark = (commands[i + y * rowBytes + x / 8] & (0x80 >> (x % 8))) != 0;
                            row[x] = dark ? 0xff000000 : 0xffffffff;
                        }
                        image.setPixels(row, 0, width, 0, y, width, 1);
                    }
                    i += rowBytes * height;
                    images.add(image);
                    names.add("image " + width + "x" + height);
                    break;
                }
                case 'C':
                    names.add("cut " + ICommandBuilder.CutPaperAction.values()[commands[i++]]);
                    break;
                case 'E':
                    names.add("end");
                    break;
                default:
                    throw new StarIOPortException("Unknown command " + tag);
            }
        }
        return device.print(new NetworkPrinters.Ticket("", names, images));
    }
}
