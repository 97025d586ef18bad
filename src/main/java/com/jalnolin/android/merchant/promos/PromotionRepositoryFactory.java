/*
 * Dagger factory that builds a PromotionRepository from a PromosRepo provider. The constructor and
 * create only store the provider; it is called only in get.
 */
package com.jalnolin.android.merchant.promos;

import com.jalnolin.android.merchant.network.api.PromosRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class PromotionRepositoryFactory implements Factory<PromotionRepository> {
    private final Provider<PromosRepo> serviceProvider;

    public PromotionRepositoryFactory(Provider<PromosRepo> serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public static PromotionRepositoryFactory create(Provider<PromosRepo> serviceProvider) {
        return new PromotionRepositoryFactory(serviceProvider);
    }

    @Override // javax.inject.Provider
    public PromotionRepository get() {
        // Each call builds a new PromotionRepository and asks the provider for a fresh PromosRepo,
        // so nothing is cached here.
        return new PromotionRepository(this.serviceProvider.get());
    }
}
