package com.jalnolin.android.merchant;

/**
 * Has no dependencies; every get() call runs provideBaseUrl on the module again.
 */
public final class AnalyticsFactory2 implements e.a.b_2<j.x> {
  private final AppModule module;

  public AnalyticsFactory2(AppModule module) {
    this.module = module;
  }

  @Override
  public j.x get() {
    return e.a.d_2.c(module.provideBaseUrl(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AnalyticsFactory2 create(AppModule module) {
    return new AnalyticsFactory2(module);
  }
}
