package com.jalnolin.android.merchant.printer;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.print.PrintJob;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.util.Log;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.printers.PrintData;
import com.jalnolin.android.merchant.printers.PrintPayload;
import com.jalnolin.android.merchant.printers.PrintResult;
import com.jalnolin.android.merchant.printers.PrintResultListener;
import com.jalnolin.android.merchant.printers.Printer;
import com.jalnolin.android.merchant.printers.PrinterBrand;
import com.jalnolin.android.merchant.printers.PrinterConfig;
import com.jalnolin.android.merchant.printers.PrinterDiscovery;
import com.jalnolin.android.merchant.printers.PrinterDiscoveryListener;
import com.jalnolin.android.merchant.printers.PrinterStatus;
import com.jalnolin.android.merchant.printers.SupportedDiscoveries;
import com.jalnolin.android.merchant.printers.office.OfficePrinter;
import com.jalnolin.android.merchant.service.model.Job;

import shared.common.android.util.collection.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A controller class for handling tasks related to printer discovery / connection
 * while also providing a simple interface for printer brands through the {@link Printer} abstraction.
 */
public class PrinterManager implements Printer.PrinterStatusUpdatesListener {

  private static final String TAG = "j";

  public interface DiscoveryCallback {
    void onPrinterDiscovered(final Printer printer);
    void onDiscoveryCompleted(final List<Printer> availablePrinters);
  }

  public interface PrintJobListener {
    void onJobQueued(Job job);
    void onPrintError(final PrintReceipt printerReceipt, String message);

    void onRetryTick();
  }

  /**
   * Null until startDiscovery or stopDiscovery runs. The discovery handlers dereference it.
   */
  private AtomicInteger pendingDiscoveries;
  private PrinterPreferences printerPreferences;
  private DiscoveryCallback discoveryListener;
  private Set<PrintJobListener> printJobListeners = new HashSet<>();
  private List<PrinterDiscovery> discoveries = new ArrayList<>();
  private List<Printer> discoveredPrinters = new ArrayList<>();
  private List<Printer> connectedPrinters = new ArrayList<>();
  /**
   * Keyed by the platform job id so PrintJobInfo results can be matched back to their request.
   * Each entry is removed when its result arrives.
   */
  private Map<PrintJobId, OfficePrintRequest> printJobs = new ConcurrentHashMap<>();
  private AnalyticsTracker orderService;
  private Context appContext;
  private CountDownTimer retryTimer;
  /**
   * Starting interval. Later countdowns double only through the parameter, so this stays 2.
   */
  private int retryIntervalMinutes = 2;
  private final io.reactivex.subjects.Subject<PrinterStatus> statusSubject = io.reactivex.subjects.BehaviorSubject.create();

  private static PrinterManager instance;

  private PrinterManager(final Context context, final AnalyticsTracker orderService) {
    this.appContext = context.getApplicationContext();
    this.orderService = orderService;
    this.printerPreferences = PrinterPreferences.create(context);
  }

  /**
   * Each countdown lasts five intervals and ticks about once per interval. Then it restarts at
   * double the interval: 2 min runs 10 min, then 4 min runs 20, then 8 min runs 40. onFinish
   * replaces retryTimer, so cancelAutoRetry always stops the latest one.
   */
  private void startAutoRetryCountdown(final int autoRetryIntervalMinutes) {
    Log.d(TAG, "start auto retry countdown timer with interval: " + autoRetryIntervalMinutes + " min");

    long totalRetryDurationMillis = TimeUnit.MINUTES.toMillis(5 * autoRetryIntervalMinutes);
    long intervalMillis = TimeUnit.MINUTES.toMillis(autoRetryIntervalMinutes);
    retryTimer = new CountDownTimer(totalRetryDurationMillis, intervalMillis) {
      @Override
      public void onTick(long millisUntilFinished) {
        for (PrintJobListener printJobListener : printJobListeners) {
          printJobListener.onRetryTick();
        }
      }

      @Override
      public void onFinish() {
        startAutoRetryCountdown(autoRetryIntervalMinutes * 2);
      }
    };

    retryTimer.start();
  }

  /**
   * Not synchronized. The first context and tracker win, and later arguments are ignored.
   */
  public static PrinterManager getInstance(final Context context, final AnalyticsTracker orderService) {
    if (instance == null) {
      instance = new PrinterManager(context, orderService);
    }
    return instance;
  }

  private PrinterAnalyticsEvent.Builder createPrintJobBuilder(final Printer printer) {
    PrinterAnalyticsEvent.Builder builder = new PrinterAnalyticsEvent.Builder();
    builder.withPrinter(printer);
    builder.withPrinterConfig(printerPreferences.getPaperConfig());
    return builder;
  }

  /**
   * Reads preferences only while the in-memory list is empty. Returns null rather than an empty
   * list. Restored printers get this as their status listener so their updates reach updateStatus.
   */
  private synchronized List<Printer> loadConnectedPrinters() {
    if (CollectionUtils.isEmpty(connectedPrinters)) {
      connectedPrinters = printerPreferences.loadSavedPrinters();
      if (!CollectionUtils.isEmpty(connectedPrinters)) {
        for (Printer p : connectedPrinters) {
          if (p != null) p.setStatusUpdateListener(this);
        }
      }
    }
    return CollectionUtils.isEmpty(connectedPrinters) ? null : connectedPrinters;
  }

  /**
   * Persists and emits only on a change, so repeating the same status does nothing.
   */
  private void updateStatus(final PrinterStatus newStatus) {
    if (newStatus != getStatus()) {
      printerPreferences.saveLastStatus(newStatus);
      statusSubject.onNext(newStatus);
    }
  }

  private void handleDiscoveredPrinter(final Printer printer) {
    // Drops printers reported after stopDiscovery zeroed the counter or after every discovery
    // finished.
    if (pendingDiscoveries.get() <= 0) return;
    Log.d(TAG, "Discovered printer - " + printer.toString());
    discoveredPrinters.add(printer);
    if (discoveryListener != null) discoveryListener.onPrinterDiscovered(printer);
  }

  private void onDiscoveryFinished() {
    // Fires once, when the last pending discovery finishes. Sorting requires Printer to be
    // Comparable.
    if (pendingDiscoveries.addAndGet(-1) == 0 && discoveryListener != null) {
      Collections.sort(discoveredPrinters);
      discoveryListener.onDiscoveryCompleted(discoveredPrinters);
    }
  }

  /**
   * Removes the registered print job listener.
   *
   * @param listener the listener to remove
   */
  public void removePrintJobListener(final PrintJobListener listener) {
    printJobListeners.remove(listener);
  }

  /**
   * Saves the settings specified to the {@link PrinterPreferences}
   * where it is persisted for printing / discovery operations
   *
   * @param config the newly updated settings
   */
  public void saveConfig(final PrinterConfig config) {
    printerPreferences.savePaperConfig(config);
  }

  public void print(final Activity activity, final Printer printer, final PrintReceipt printReceipt,
                    final String jobName, final String orderMode, final PrintResultListener listener) {
    final PrintPayload rawPayload = printReceipt.getPayload();
    // A receipt without a payload never reaches the printer. Job listeners get the generic error,
    // and the caller's listener gets nothing.
    if (rawPayload == null) {
      for (PrintJobListener printJobListener : printJobListeners) {
        printJobListener.onPrintError(printReceipt, activity.getString(R.string.ps_error_other));
      }
      return;
    }

    final PrinterAnalyticsEvent.Builder builder = createPrintJobBuilder(printer);

    // Wrap the listener with our internally-managed listener to handle the final printer status
    PrintResultListener printListener = new PrintResultListener() {
      @Override
      public void onPrintStarted(PrintJob printJob) {
        // Only office printer jobs are tracked. Their results arrive later through
        // onPrintSucceeded or onPrintFailed by job id. The weak reference keeps the tracked
        // request from holding the caller's listener alive.
        if (printJob != null && printJob.getId() != null && printer instanceof OfficePrinter) {
          listener.onPrintStarted(printJob);
          printJobs.put(printJob.getId(), new OfficePrintRequest(printReceipt, printJob, new WeakReference<>(listener)));
        }
      }

      @Override
      public void onPrintSuccess() {
        listener.onPrintSuccess();
        updateStatus(PrinterStatus.ONLINE);
        builder.withOrderMode(orderMode);
        builder.withPrintResult(printReceipt, null);
        orderService.trackReceiptPrintSuccess(builder.build());
      }

      @Override
      public void onPrinterError(PrintResult printResult) {
        listener.onPrinterError(printResult);
        updateStatus(printResult.getStatus());
        builder.withOrderMode(orderMode);
        builder.withPrintResult(printReceipt, printResult);
        orderService.trackReceiptPrintError(builder.build());
      }
    };

    final PrintData data = new PrintData(rawPayload, printReceipt.getCopyCount(), jobName);
    printer.print(activity, data, printReceipt.getDimens(), printListener);
  }

  /**
   * Sets the printer to use and whose settings are saved via {@link PrinterPreferences}.
   * Set null to unset and reset to the default printer state.
   *
   * @param printer the printer to set (null allows setting of default state)
   */
  public synchronized void setPrinter(final Printer printer) {
    // A printer already in the list (by equals) is ignored. A new one goes to the primary saved
    // slot if free, otherwise the secondary.
    if (printer != null) {
      if (!connectedPrinters.contains(printer)) {
        printerPreferences.savePrinter(printer);
        printer.setStatusUpdateListener(this);
        updateStatus(PrinterStatus.ONLINE);
        connectedPrinters.add(printer);
      }
    } else {
      // Listeners are detached first so removed printers can no longer change the status.
      for (Printer p : connectedPrinters) {
        p.setStatusUpdateListener(null);
      }

      printerPreferences.clearPrinter();
      updateStatus(PrinterStatus.NO_PRINTER);
      connectedPrinters.clear();
    }
  }

  /**
   * Stores a callback to receive newly found printers from supported discovery methods
   *
   * @param discoveryCallback the callback to give found printers
   */
  public void setDiscoveryCallback(final DiscoveryCallback discoveryCallback) {
    this.discoveryListener = discoveryCallback;
  }

  /**
   * Sets the currently selected printer as the one to
   * reconnect to when disconnected in the future.
   *
   * @param printer the printer that was selected by the user
   */
  public void saveReconnectPrinter(final Printer printer) {
    printerPreferences.saveReconnectPrinter(printer);
  }

  public void saveReconnectConfig(final PrinterConfig reconnectConfig) {
    printerPreferences.saveReconnectConfig(reconnectConfig);
  }

  public void startAutoRetry() {
    // No-op while a countdown runs, so repeated calls don't stack timers.
    if (retryTimer != null) return;
    startAutoRetryCountdown(retryIntervalMinutes);
  }

  /**
   * Starts discovery given a brand type and an optional listener.
   *
   * @param brand the printer brand to use
   * @param listener a listener to deliver newly found printers if supported
   */
  public void startDiscovery(final PrinterBrand brand, PrinterDiscoveryListener listener) {
    // Results of any earlier discovery are dropped here.
    discoveries.clear();
    discoveredPrinters.clear();
    synchronized (this) {
      // A caller-supplied listener replaces the internal one. Then discoveredPrinters, the counter
      // and the DiscoveryCallback are not updated.
      if (listener == null) {
        listener = new PrinterDiscoveryListener() {
          @Override
          public void onPrinterDiscovered(Printer printer) {
            handleDiscoveredPrinter(printer);
          }

          @Override
          public void onDiscoveryCompleted() {
            onDiscoveryFinished();
          }
        };
      }
    }

    discoveries = SupportedDiscoveries.getSupportedDiscoveries(brand, listener);
    // With no supported discoveries the counter starts at 0 and completion is never reported.
    pendingDiscoveries = new AtomicInteger(discoveries.size());
    for (PrinterDiscovery pd : discoveries) {
      pd.startDiscovery(appContext);
    }
  }

  public void cancelAutoRetry() {
    if (retryTimer == null) return;
    Log.d(TAG, "cancel auto-confirm printer retry countdown timer");
    retryTimer.cancel();
    retryTimer = null;
    retryIntervalMinutes = 2;
  }

  /**
   * Stops ongoing printer discovery and resets the pending discovery count
   */
  public void stopDiscovery() {
    for (PrinterDiscovery pd : discoveries) {
      pd.stopDiscovery();
    }
    // Late onPrinterDiscovered calls are then ignored. Late finishes drive the counter negative,
    // so completion is not reported.
    pendingDiscoveries = new AtomicInteger(0);
  }

  /**
   * Registers a print job listener for receiving print job notifications
   * throughout the lifecycle of the session.
   *
   * @param listener the listener to register
   */
  public void addPrintJobListener(final PrintJobListener listener) {
    printJobListeners.add(listener);
  }

  public io.reactivex.Observable<PrinterStatus> getStatusUpdates() {
    return statusSubject.subscribeOn(io.reactivex.schedulers.Schedulers.io());
  }

  /**
   * Retrieves printers that were discovered via the given discovery
   * methods. Call this AFTER discovery has completed for reliability.
   *
   * @return a list of discovered printers, sorted once discovery completes.
   */
  public List<Printer> getDiscoveredPrinters() {
    // Returns the live list, which the next startDiscovery clears.
    return discoveredPrinters;
  }

  /**
   * Retrieves the last saved status of the printer.
   *
   * @return the last status of the printer.
   */
  public PrinterStatus getStatus() {
    return printerPreferences.getLastStatus();
  }

  public List<OfficePrintRequest> getActivePrintJobs() {
    return new ArrayList<>(printJobs.values());
  }

  public PrinterConfig getPrinterConfig() {
    return printerPreferences.getPaperConfig();
  }

  @Override
  public void onStatusUpdated(final Printer printer, final PrinterStatus newStatus) {
    updateStatus(newStatus);
  }

  public synchronized Printer getCurrentPrinter() {
    loadConnectedPrinters();
    return CollectionUtils.isEmpty(connectedPrinters) ? null : connectedPrinters.get(0);
  }

  /**
   * Determines whether there is a printer currently being used / connected.
   *
   * @return boolean for the answer.
   */
  public boolean hasPrinter() {
    // Based on the persisted status, not loaded printers. Any status other than NO_PRINTER counts.
    return getStatus() != PrinterStatus.NO_PRINTER;
  }

  public boolean isAutoRetrying() {
    return retryTimer != null;
  }

  /**
   * Determines whether a saved printer exists and its last status is online.
   *
   * @return boolean for whether the printer is connected.
   */
  public boolean isReady() {
    return !CollectionUtils.isEmpty(loadConnectedPrinters()) && getStatus() == PrinterStatus.ONLINE;
  }

  public void notifyJob(Job job) {
    for (PrintJobListener printJobListener : printJobListeners) {
      printJobListener.onJobQueued(job);
    }
  }

  /**
   * Handles a failed print job: updates the printer status and
   * notifies the listener of the matching print request.
   *
   * @param printJobInfo the failed print job information
   * @param printerStatus the result of the print
   */
  public void onPrintFailed(final PrintJobInfo printJobInfo, final PrintResult printerStatus) {
    // Cancelled jobs are left in printJobs and do not change the status.
    if (printJobInfo.getState() == PrintJobInfo.STATE_CANCELED) return;

    // Removing first means each job reports at most once. If its listener has been collected, only
    // the status is updated.
    OfficePrintRequest officePrintRequest = printJobs.remove(printJobInfo.getId());
    updateStatus(printerStatus.getStatus());
    if (officePrintRequest != null && officePrintRequest.getPrinterReceipt() != null) {
      PrintResultListener printListener = officePrintRequest.getWeakListener().get();
      if (printListener != null) {
        printListener.onPrinterError(printerStatus);
      }
    }
    Log.e(TAG, "Print Error " + printerStatus);
  }

  /**
   * Handles a successful print job: marks the printer online, registers an
   * office printer if none is saved and notifies the matching listener.
   *
   * @param printJobInfo the print job that just succeeded
   * @return true if a printer was registered; false otherwise
   */
  public boolean onPrintSucceeded(final PrintJobInfo printJobInfo) {
    updateStatus(PrinterStatus.ONLINE);

    // A printer is not registered, so let's set it up now
    final boolean printerRegistered = getCurrentPrinter() == null;
    if (printerRegistered) {
      Printer printer = OfficePrinter.build(UUID.randomUUID().toString());
      setPrinter(printer);
      orderService.trackPrinterAdded(createPrintJobBuilder(printer).build());
    }

    // Registration happens before notifying, so the listener already sees the saved printer.
    OfficePrintRequest officePrintRequest = printJobs.remove(printJobInfo.getId());
    if (officePrintRequest != null && officePrintRequest.getPrinterReceipt() != null) {
      final PrintResultListener printListener = officePrintRequest.getWeakListener().get();
      if (printListener != null) {
        printListener.onPrintSuccess();
      }
    }

    return printerRegistered;
  }

}
