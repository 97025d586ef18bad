/*
 * Produces a PrinterManager on each get call by fetching the Application and the AnalyticsTracker
 * from their providers and passing both to the module method. Neither the provider values nor the
 * result is kept here, so any sharing depends on the providers and the module.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies PrinterManager from AppModule.providePrinterManager, which takes the Application and an
 * AnalyticsTracker.
 */
public final class PrinterManagerFactory implements Factory<com.jalnolin.android.merchant.printer.PrinterManager> {
  private final AppModule appModule;

  private final Provider<android.app.Application> applicationProvider;

  private final Provider<com.jalnolin.android.merchant.analytics.AnalyticsTracker> analyticsTrackerProvider;

  public PrinterManagerFactory(AppModule appModule,
      Provider<android.app.Application> applicationProvider,
      Provider<com.jalnolin.android.merchant.analytics.AnalyticsTracker> analyticsTrackerProvider) {
    this.appModule = appModule;
    this.applicationProvider = applicationProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
  }

  public static PrinterManagerFactory create(AppModule appModule,
      Provider<android.app.Application> applicationProvider,
      Provider<com.jalnolin.android.merchant.analytics.AnalyticsTracker> analyticsTrackerProvider) {
    return new PrinterManagerFactory(appModule, applicationProvider, analyticsTrackerProvider);
  }

  @Override
  public com.jalnolin.android.merchant.printer.PrinterManager get() {
    // The Application provider is read before the tracker provider because Java evaluates
    // arguments left to right, and a null PrinterManager throws NullPointerException with the
    // message.
    return Preconditions.checkNotNull(appModule.providePrinterManager(applicationProvider.get(), analyticsTrackerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
