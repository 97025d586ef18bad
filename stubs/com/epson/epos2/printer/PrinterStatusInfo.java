// Stand-in for the Epson ePOS2 SDK (a printer device SDK, not served): one status reading of a printer.
package com.epson.epos2.printer;

/**
 * Holds only seven status readings, each fixed when the object is built; the SDK's class also
 * reports others, such as the drawer and panel switch.
 */
public class PrinterStatusInfo {
    private final int connection;
    private final int online;
    private final int coverOpen;
    private final int paper;
    private final int paperFeed;
    private final int errorStatus;
    private final int autoRecoverError;

    public PrinterStatusInfo(int connection, int online, int coverOpen, int paper, int paperFeed,
                             int errorStatus, int autoRecoverError) {
        this.connection = connection;
        this.online = online;
        this.coverOpen = coverOpen;
        this.paper = paper;
        this.paperFeed = paperFeed;
        this.errorStatus = errorStatus;
        this.autoRecoverError = autoRecoverError;
    }

    public int getConnection() {
        return connection;
    }

    public int getOnline() {
        return online;
    }

    public int getCoverOpen() {
        return coverOpen;
    }

    public int getPaper() {
        return paper;
    }

    public int getPaperFeed() {
        return paperFeed;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public int getAutoRecoverError() {
        return autoRecoverError;
    }
}
