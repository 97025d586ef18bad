// Stand-in for the Epson ePOS2 SDK (a printer device SDK, not served): buffers the print commands,
// connects to a network printer of kind "epson" (stubserver.NetworkPrinters) by its target
// ("TCP:" and its address), reads its status and sends it the buffered commands, answering the
// receive listener with the result.
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.List;

import stubserver.NetworkPrinters;

public class Printer {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -2;
    public static final int PARAM_UNSPECIFIED = -1;
    public static final int MODEL_ANK = 0;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int CUT_NO_FEED = 0;
    public static final int CUT_FEED = 1;
    public static final int CUT_RESERVE = 2;
    public static final int PAPER_OK = 0;
    public static final int PAPER_NEAR_END = 1;
    public static final int PAPER_EMPTY = 2;
    public static final int UNKNOWN = -3;
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERR_OFF_LINE = 3;

    private final int series;
    private final List<String> commands = new ArrayList<>();
    private ReceiveListener receiveListener;
    private String connectedTarget;
    private NetworkPrinters.Device device;

    public Printer(int series, int lang, Context context) throws Epos2Exception {
        if (context == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        this.series = series;
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.receiveListener = listener;
    }

    public void addTextFont(int font) throws Epos2Exception {
        commands.add("font:" + font);
    }

    public void addTextAlign(int align) throws Epos2Exception {
        commands.add("align:" + align);
    }

    public void addTextSize(int width, int height) throws Epos2Exception {
        commands.add("size:" + width + "x" + height);
    }

    public void addText(String data) throws Epos2Exception {
        if (data == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        commands.add("text:" + data);
    }

    public void addFeedLine(int line) throws Epos2Exception {
        commands.add("feed:" + line);
    }

    public void addCut(int type) throws Epos2Exception {
        commands.add("cut:" + type);
    }

    public void addPageBegin() throws Epos2Exception {
        commands.add("page-begin");
    }

    public void addPageArea(int x, int y, int width, int height) throws Epos2Exception {
        commands.add("page-area:" + x + "," + y + "," + width + "," + height);
    }

    public void addPagePosition(int x, int y) throws Epos2Exception {
        commands.add("page-position:" + x + "," + y);
    }

    public void addPageEnd() throws Epos2Exception {
        commands.add("page-end");
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode,
                         int halftone, double brightness, int compress) throws Epos2Exception {
        if (data == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        // Only position and size are buffered: the bitmap's pixels and the colour, mode, halftone,
        // brightness and compression settings are ignored, whereas the ePOS2 SDK turns the image
        // into print data.
        commands.add("image:" + x + "," + y + "," + width + "x" + height);
    }

    public void clearCommandBuffer() {
        commands.clear();
    }

    /**
     * The timeout is ignored here, whereas the ePOS2 SDK gives up a connection attempt after it.
     */
    public void connect(String target, int timeout) throws Epos2Exception {
        NetworkPrinters.Device found = target != null && target.startsWith("TCP:")
                ? NetworkPrinters.at("epson", target.substring(4)) : null;
        if (found == null || !found.isReachable()) {
            throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        }
        device = found;
        connectedTarget = target;
    }

    public void disconnect() throws Epos2Exception {
        if (connectedTarget == null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        connectedTarget = null;
        device = null;
    }

    public void beginTransaction() throws Epos2Exception {
        if (connectedTarget == null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
    }

    public void endTransaction() throws Epos2Exception {
        if (connectedTarget == null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
    }

    public PrinterStatusInfo getStatus() {
        if (device == null || !device.isReachable()) {
            return new PrinterStatusInfo(FALSE, FALSE, FALSE, PAPER_OK, FALSE, 0, FALSE);
        }
        NetworkPrinters.State state = device.getState();
        return new PrinterStatusInfo(TRUE, state == NetworkPrinters.State.ONLINE ? TRUE : FALSE,
                state == NetworkPrinters.State.COVER_OPEN ? TRUE : FALSE,
                state == NetworkPrinters.State.PAPER_EMPTY ? PAPER_EMPTY : PAPER_OK, FALSE, 0, FALSE);
    }

    /**
     * The listener runs on the calling thread before sendData returns, whereas the ePOS2 SDK sends
     * in the background and reports the result later.
     */
    public void sendData(int timeout) throws Epos2Exception {
        if (connectedTarget == null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        StringBuilder text = new StringBuilder();
        for (String command : commands) {
            if (command.startsWith("text:")) text.append(command.substring(5));
        }
        boolean printed = device.print(new NetworkPrinters.Ticket(text.toString(), new ArrayList<>(commands), new ArrayList<>()));
        if (receiveListener != null) {
            receiveListener.onPtrReceive(this, printed ? CODE_SUCCESS : CODE_ERR_OFF_LINE, getStatus(), "");
        }
    }
}
