/*
 * Supplies PrinterPreferences by handing the Application from its provider to
 * AppModule.providePrinterPreferences. Construction does nothing but store the two references;
 * get() does the lookup, the module call and the null check.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies PrinterPreferences from AppModule.providePrinterPreferences, given the Application.
 */
public final class PrinterPreferencesFactory implements Factory<com.jalnolin.android.merchant.printer.PrinterPreferences> {
  private final AppModule appModule;

  /**
   * The only input; the preferences are built from this Application, so the factory needs no
   * context of its own.
   */
  private final Provider<android.app.Application> applicationProvider;

  public PrinterPreferencesFactory(AppModule appModule,
      Provider<android.app.Application> applicationProvider) {
    this.appModule = appModule;
    this.applicationProvider = applicationProvider;
  }

  /**
   * Equivalent to the constructor.
   */
  public static PrinterPreferencesFactory create(AppModule appModule,
      Provider<android.app.Application> applicationProvider) {
    return new PrinterPreferencesFactory(appModule, applicationProvider);
  }

  @Override
  public com.jalnolin.android.merchant.printer.PrinterPreferences get() {
    // Nothing is kept between calls. Null from the module throws NullPointerException.
    return Preconditions.checkNotNull(appModule.providePrinterPreferences(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
