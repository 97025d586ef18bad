package com.jalnolin.android.merchant;

/**
 * Has no dependencies; every get() call runs provideOkHttpClient on the module again.
 */
public final class AnalyticsFactory2 implements dagger.internal.Factory<okhttp3.OkHttpClient> {
  private final AppModule module;

  public AnalyticsFactory2(AppModule module) {
    this.module = module;
  }

  @Override
  public okhttp3.OkHttpClient get() {
    return dagger.internal.Preconditions.checkNotNull(module.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AnalyticsFactory2 create(AppModule module) {
    return new AnalyticsFactory2(module);
  }
}
