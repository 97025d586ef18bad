/*
 * Persists, in the store from SecurePreferenceStore, up to two connected printers in primary and
 * secondary slots, a printer to reconnect to with its config, the last printer status and paper
 * settings. Printers are saved as a brand string plus JSON, and restorePrinter picks the concrete
 * class by brand when they are read back. initialize moves values from an older plain preferences
 * file into the store through onInitialize and then empties that file. Writes go through apply, so
 * they reach disk asynchronously.
 */
package com.jalnolin.android.merchant.printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.jalnolin.android.merchant.analytics.CrashReporter;
import com.jalnolin.android.merchant.printers.Printer;
import com.jalnolin.android.merchant.printers.PrinterBrand;
import com.jalnolin.android.merchant.printers.PrinterConfig;
import com.jalnolin.android.merchant.printers.PrinterPaperSize;
import com.jalnolin.android.merchant.printers.PrinterStatus;
import com.jalnolin.android.merchant.printers.epson.EpsonModel;
import com.jalnolin.android.merchant.printers.epson.EpsonPrinter;
import com.jalnolin.android.merchant.printers.office.OfficePrinter;
import com.jalnolin.android.merchant.printers.starmicronics.StarPrinter;
import com.jalnolin.android.merchant.service.util.SecurePreferenceStore;

import shared.common.android.util.gson.GsonFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles state between the printer discovery / connection process.
 * Allows the app to persist and recover printers as needed.
 */
public class PrinterPreferences extends SecurePreferenceStore {

  private static final String TAG = "p";

  // These are the values saved with the Printer Manager
  public static final String PRINTER_JSON = "printer_json";
  public static final String PRINTER_BRAND = "brand";
  public static final String PRINTER_LAST_STATUS = "last_status";
  /**
   * Stored as the enum name and read back with PrinterPaperSize.valueOf.
   */
  private static final String DEFAULT_PAPER_SIZE = PrinterPaperSize.THREE_INCH.name();

  public static final String PRINTER_NUM_COPIES_KEY = "KEY_NUM_COPIES";
  public static final String PRINTER_PAPER_SIZE_KEY = "KEY_PAPER_SIZE";
  public static final String PRINTER_SHOW_PRICES_KEY = "KEY_SHOW_PRICES";

  public static final String PRINTER_TO_RECONNECT = "printer_to_reconnect";
  public static final String PRINTER_TO_RECONNECT_BRAND = "printer_to_reconnect_brand";
  public static final String PRINTER_TO_RECONNECT_CONFIG = "printer_to_reconnect_config";

  public static final String PRINTER_CAN_SUPPORT_SECONDARY = "supports_secondary_printer";
  public static final String PRINTER_BRAND_SECONDARY = "second_brand";
  public static final String SECONDARY_PRINTER_JSON = "second_printer";

  /**
   * Older preferences file; it is only read during migration and is emptied by initialize.
   */
  private SharedPreferences printerPrefs;

  /**
   * Every read and write outside migration goes to this store.
   */
  private SharedPreferences persistedState;

  /**
   * Instances come from create; each call builds a new object over the same preference files.
   */
  private PrinterPreferences(final Context context) {
    super(context);
    // These are the printer config values
    printerPrefs = context.getApplicationContext().getSharedPreferences("jalnolin_printer_preferences", Context.MODE_PRIVATE);

    persistedState = getPreferences();
  }

  /**
   * The JSON is parsed twice: once as a tree to reach the int modelRef, and once into the printer
   * object. When the object has no model, modelRef is mapped through getModelFromPrinterReference.
   * If modelRef is absent, get returns null and the resulting exception is logged and reported.
   * Any failure returns null.
   */
  private EpsonPrinter loadEpsonPrinter(final String printerData) {
    try {
      // parse the raw json to read the int modelRef if needed
      final com.google.gson.JsonObject jsonObject = new com.google.gson.JsonParser()
          .parse(printerData).getAsJsonObject();
      final EpsonPrinter epsonPrinter = GsonFactory.create().fromJson(printerData, EpsonPrinter.class);

      // restore the epson model from the int modelRef when it is missing
      if (epsonPrinter.getEpsonModel() == null) {
        final int modelRef = jsonObject.get("modelRef").getAsInt();
        epsonPrinter.setEpsonModel(EpsonModel.Companion.getModelFromPrinterReference(modelRef));
      }

      return epsonPrinter;
    } catch (Exception ex) {
      Log.e(TAG, "Error retrieving saved printer for " + EpsonPrinter.class.getSimpleName(), ex);
      CrashReporter.recordException(ex);
    }

    return null;
  }

  /**
   * A parse failure is logged and reported, and null is returned instead of being thrown.
   */
  private <P extends Printer> P loadPrinter(final String printerData, Class<P> printerClass) {
    try {
      return GsonFactory.create().fromJson(printerData, printerClass);
    } catch (Exception ex) {
      Log.e(TAG, "Error retrieving saved printer for " + printerClass.getSimpleName(), ex);
      CrashReporter.recordException(ex);
    }
    return null;
  }

  /**
   * Passing null to putString removes the key, so both printer slots and the last status become
   * absent, and getLastStatus then reads NO_PRINTER. Paper settings reset to the default size, no
   * prices and 1 copy. Reconnect keys and the secondary-support flag are left as they are.
   */
  private void clearPrinterPrefs() {
    persistedState.edit()
        .putString(PRINTER_BRAND, null)
        .putString(PRINTER_JSON, null)
        .putString(PRINTER_LAST_STATUS, null)
        .putString(PRINTER_PAPER_SIZE_KEY, DEFAULT_PAPER_SIZE)
        .putBoolean(PRINTER_SHOW_PRICES_KEY, false)
        .putInt(PRINTER_NUM_COPIES_KEY, 1)
        .putString(PRINTER_BRAND_SECONDARY, null)
        .putString(SECONDARY_PRINTER_JSON, null)
        .apply();
  }

  public static PrinterPreferences create(final Context context) {
    return new PrinterPreferences(context);
  }

  /**
   * A brand with no case here is reported, wipes both slots through clearPrinterPrefs, and returns
   * null.
   */
  private Printer restorePrinter(final String brand, final String data) {
    final PrinterBrand printerBrand = PrinterBrand.getBrandFromString(brand);
    Printer printer = null;

    switch (printerBrand) {
      case EPSON:
        printer = loadEpsonPrinter(data);
        break;
      case OFFICE:
        printer = loadPrinter(data, OfficePrinter.class);
        break;
      case STAR:
        printer = loadPrinter(data, StarPrinter.class);
        break;
      default:
        String errorMessage = "Unknown printer brand saved: " + brand;
        CrashReporter.recordException(new Exception(errorMessage));
        clearPrinterPrefs();
    }

    return printer;
  }

  @Override
  public void initialize() {
    // Order matters: onInitialize reads from printerPrefs, so clearing that file first would
    // migrate only defaults.
    super.initialize();
    onInitialize();

    // clear old preferences
    printerPrefs.edit().clear().apply();
  }

  @Override
  public void onInitialize() {
    // Each key is overwritten unconditionally with the legacy value or a default. Status defaults
    // to NO_PRINTER, copies to 1 and reconnect keys to "", which getReconnectPrinter and
    // getReconnectConfig treat as absent.
    SharedPreferences.Editor editor = persistedState.edit();

    // Move all Printer Manager preferences
    editor.putString(PRINTER_BRAND, printerPrefs.getString(PRINTER_BRAND, null))
        .putString(PRINTER_JSON, printerPrefs.getString(PRINTER_JSON, null))
        .putString(PRINTER_LAST_STATUS, printerPrefs.getString(PRINTER_LAST_STATUS, PrinterStatus.NO_PRINTER.name()))
        .putString(PRINTER_PAPER_SIZE_KEY, printerPrefs.getString(PRINTER_PAPER_SIZE_KEY, DEFAULT_PAPER_SIZE))
        .putInt(PRINTER_NUM_COPIES_KEY, printerPrefs.getInt(PRINTER_NUM_COPIES_KEY, 1))
        .putBoolean(PRINTER_SHOW_PRICES_KEY, printerPrefs.getBoolean(PRINTER_SHOW_PRICES_KEY, false))
        .putString(PRINTER_TO_RECONNECT, printerPrefs.getString(PRINTER_TO_RECONNECT, ""))
        .putString(PRINTER_TO_RECONNECT_BRAND, printerPrefs.getString(PRINTER_TO_RECONNECT_BRAND, ""))
        .putString(PRINTER_TO_RECONNECT_CONFIG, printerPrefs.getString(PRINTER_TO_RECONNECT_CONFIG, ""))
        .putBoolean(PRINTER_CAN_SUPPORT_SECONDARY, printerPrefs.getBoolean(PRINTER_CAN_SUPPORT_SECONDARY, false))
        .putString(PRINTER_BRAND_SECONDARY, printerPrefs.getString(PRINTER_BRAND_SECONDARY, null))
        .putString(SECONDARY_PRINTER_JSON, printerPrefs.getString(SECONDARY_PRINTER_JSON, null))
        .apply();
  }

  void savePrinter(final Printer printer) {
    // A null printer or a blank brand clears all printer data, the same as clearPrinter.
    if (printer == null || TextUtils.isEmpty(printer.getBrandName())) {
      clearPrinterPrefs();
      return;
    }

    final String brand = printer.getBrandName();
    final String printerJson = GsonFactory.create().toJson(printer);

    String connectedPrimaryBrand = persistedState.getString(PRINTER_BRAND, null);
    String connectedPrimaryPrinterJson = persistedState.getString(PRINTER_JSON, null);

    // the primary slot is used first, otherwise the secondary one
    if (TextUtils.isEmpty(connectedPrimaryBrand) && TextUtils.isEmpty(connectedPrimaryPrinterJson)) {
      persistedState.edit()
          .putString(PRINTER_BRAND, brand)
          .putString(PRINTER_JSON, printerJson)
          .apply();
    } else {
      persistedState.edit()
          .putString(PRINTER_BRAND_SECONDARY, brand)
          .putString(SECONDARY_PRINTER_JSON, printerJson)
          .apply();
    }
  }

  void clearPrinter() {
    clearPrinterPrefs();
  }

  public PrinterConfig getReconnectConfig() {
    Gson gson = new Gson();
    String configJson = persistedState.getString(PRINTER_TO_RECONNECT_CONFIG, "");
    // "" means no config was saved.
    return "".equals(configJson) ? null : gson.fromJson(configJson, PrinterConfig.class);
  }

  List<Printer> loadSavedPrinters() {
    List<Printer> printers = new ArrayList<>();

    List<Pair<String, String>> printerData = new ArrayList<>();
    printerData.add(new Pair<>(PRINTER_BRAND, PRINTER_JSON));

    // The secondary slot is read only when the flag is set, so a printer savePrinter wrote there
    // stays hidden while the flag is false.
    if (supportsSecondaryPrinter()) {
      printerData.add(new Pair<>(PRINTER_BRAND_SECONDARY, SECONDARY_PRINTER_JSON));
    }

    for (Pair<String, String> printerPair : printerData) {
      String brand = persistedState.getString(printerPair.first, null);
      String printerJson = persistedState.getString(printerPair.second, null);

      // skip slots without a saved printer
      if (TextUtils.isEmpty(brand) || TextUtils.isEmpty(printerJson)) {
        continue;
      }

      // restore printer settings
      final Printer printer = restorePrinter(brand, printerJson);
      // A slot that fails to restore ends the scan. If primary fails, the list comes back empty
      // even when secondary holds a valid printer.
      if (printer == null) return printers;

      Log.d(TAG, "Retrieved saved printer: " + printer.toString());
      printers.add(printer);
    }

    return printers;
  }

  PrinterStatus getLastStatus() {
    final String lastStatus = persistedState.getString(PRINTER_LAST_STATUS, PrinterStatus.NO_PRINTER.name());
    // The status is stored as an enum name and converted back through getStatusFromString.
    return PrinterStatus.Companion.getStatusFromString(lastStatus);
  }

  public PrinterConfig getPaperConfig() {
    // valueOf throws if the stored size name is not a PrinterPaperSize constant.
    return new PrinterConfig(
        PrinterPaperSize.valueOf(persistedState.getString(PRINTER_PAPER_SIZE_KEY, DEFAULT_PAPER_SIZE)),
        persistedState.getInt(PRINTER_NUM_COPIES_KEY, 1),
        persistedState.getBoolean(PRINTER_SHOW_PRICES_KEY, false)
    );
  }

  public Printer getReconnectPrinter() {
    String brand = persistedState.getString(PRINTER_TO_RECONNECT_BRAND, "");
    String printerJson = persistedState.getString(PRINTER_TO_RECONNECT, "");

    // check if missing (this would mean the printer is really unrecoverable)
    if (TextUtils.isEmpty(brand) || TextUtils.isEmpty(printerJson)) {
      return null;
    }

    return restorePrinter(brand, printerJson);
  }

  public boolean supportsSecondaryPrinter() {
    return persistedState.getBoolean(PRINTER_CAN_SUPPORT_SECONDARY, false);
  }

  void saveLastStatus(final PrinterStatus status) {
    // Saved by enum name to match what getLastStatus parses.
    persistedState.edit().putString(PRINTER_LAST_STATUS, status.name()).apply();
  }

  void saveReconnectConfig(final PrinterConfig config) {
    String jsonConfig = new Gson().toJson(config);
    persistedState.edit().putString(PRINTER_TO_RECONNECT_CONFIG, jsonConfig).apply();
  }

  public void savePaperConfig(final PrinterConfig config) {
    // Each field is committed through its own editor, so the three writes apply independently.
    persistedState.edit().putString(PRINTER_PAPER_SIZE_KEY, config.getPaperSize().name()).apply();
    persistedState.edit().putBoolean(PRINTER_SHOW_PRICES_KEY, config.getShowPrices()).apply();
    persistedState.edit().putInt(PRINTER_NUM_COPIES_KEY, config.getNumCopies()).apply();
  }

  void saveReconnectPrinter(final Printer printer) {
    SharedPreferences.Editor editor = persistedState.edit();
    // Clearing removes the printer, its brand and its config.
    if (printer == null) {
      editor
          .remove(PRINTER_TO_RECONNECT)
          .remove(PRINTER_TO_RECONNECT_BRAND)
          .remove(PRINTER_TO_RECONNECT_CONFIG)
          .apply();
    } else {
      // Saving writes only the printer and brand; any stored reconnect config is kept.
      editor
          .putString(PRINTER_TO_RECONNECT, new Gson().toJson(printer))
          .putString(PRINTER_TO_RECONNECT_BRAND, printer.getBrandName())
          .apply();
    }
  }

  public void setSupportsSecondaryPrinter(boolean supportsSecondaryPrinter) {
    // This flag only controls whether loadSavedPrinters reads the secondary slot; savePrinter
    // writes there either way.
    persistedState.edit().putBoolean(PRINTER_CAN_SUPPORT_SECONDARY, supportsSecondaryPrinter).apply();
  }
}
