// Stand-in for the Epson ePOS2 SDK (a printer device SDK, not served): result callback of sendData.
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
