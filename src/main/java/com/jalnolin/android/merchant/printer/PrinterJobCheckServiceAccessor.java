/*
 * Static setters that assign a PrinterJobCheckService's kinesisManager and printerManager fields
 * from outside that class.
 */
package com.jalnolin.android.merchant.printer;

import com.jalnolin.android.merchant.appcore.KinesisReporter;

/**
 * A Helper class to set PrinterJobCheckService instance fields.
 */
public final class PrinterJobCheckServiceAccessor {

  public static void setStatusListener(final PrinterJobCheckService target, final KinesisReporter kinesisReporter) {
    target.kinesisManager = kinesisReporter;
  }

  public static void setPrinterManager(final PrinterJobCheckService target, final PrinterManager printerManager) {
    target.printerManager = printerManager;
  }

}
