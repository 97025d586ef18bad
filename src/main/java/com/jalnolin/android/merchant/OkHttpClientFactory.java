package com.jalnolin.android.merchant;

/**
 * Has no dependencies; every get() call runs provideOkHttpClient on the module again.
 */
public final class OkHttpClientFactory implements dagger.internal.Factory<okhttp3.OkHttpClient> {
  private final AppModule module;

  public OkHttpClientFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public okhttp3.OkHttpClient get() {
    return dagger.internal.Preconditions.checkNotNull(module.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static OkHttpClientFactory create(AppModule module) {
    return new OkHttpClientFactory(module);
  }
}
