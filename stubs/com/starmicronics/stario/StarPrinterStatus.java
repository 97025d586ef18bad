// Stand-in for Star Micronics StarIO (a printer device SDK, not served): one status reading, as
// public fields like the SDK's.
package com.starmicronics.stario;

/**
 * Fewer fields than the SDK's status.
 */
public class StarPrinterStatus {
    public boolean coverOpen;
    public boolean offline;
    public boolean overTemp;
    public boolean unrecoverableError;
    public boolean cutterError;
    public boolean headThermistorError;
    public boolean voltageError;
    public boolean receiptPaperEmpty;
    public int presenterState;
    public int rawLength;
}
