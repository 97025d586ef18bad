package com.jalnolin.android.merchant.promos;

import com.jalnolin.android.merchant.network.api.PromosRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class PromoPresenterFactory implements Factory<PromotionRepository> {
    private final Provider<PromosRepo> serviceProvider;

    public PromoPresenterFactory(Provider<PromosRepo> serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public static PromoPresenterFactory create(Provider<PromosRepo> serviceProvider) {
        return new PromoPresenterFactory(serviceProvider);
    }

    @Override // javax.inject.Provider
    public PromotionRepository get() {
        // Each call builds a new PromotionRepository and asks the provider for a fresh PromosRepo,
        // so nothing is cached here.
        return new PromotionRepository(this.serviceProvider.get());
    }
}
