package com.jalnolin.android.merchant.onboard;

import com.jalnolin.android.merchant.network.api.OnBoardService;

/**
 * Each get() call builds a new OnBoardRepository. The service is requested from the provider at
 * that moment, not at construction.
 */
public final class OnBoardStatusFactory implements e.a.b_2<OnBoardRepository> {
  private final h.a.a<OnBoardService> provider;

  public OnBoardStatusFactory(h.a.a<OnBoardService> provider) {
    this.provider = provider;
  }

  public static OnBoardStatusFactory create(h.a.a<OnBoardService> provider) {
    return new OnBoardStatusFactory(provider);
  }

  @Override
  public OnBoardRepository get() {
    return new OnBoardRepository(provider.get());
  }
}
