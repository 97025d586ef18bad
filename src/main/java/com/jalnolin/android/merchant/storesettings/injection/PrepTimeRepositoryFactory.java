/*
 * Supplies PrepTimeRepository to the injection graph from one PrepTimeRepo provider. The static
 * create() is only shorthand for the constructor.
 */
package com.jalnolin.android.merchant.storesettings.injection;

import com.jalnolin.android.merchant.network.api.PrepTimeRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Dagger factory for PrepTimeRepository. It holds only the provider, so nothing is resolved until
 * get() is called.
 */
public final class PrepTimeRepositoryFactory implements Factory<PrepTimeRepository> {
    /**
     * Final and never null-checked, so a null provider fails only when get() runs.
     */
    private final Provider<PrepTimeRepo> prepTimeRepoProvider;

    public PrepTimeRepositoryFactory(Provider<PrepTimeRepo> prepTimeRepoProvider) {
        this.prepTimeRepoProvider = prepTimeRepoProvider;
    }

    public static PrepTimeRepositoryFactory create(Provider<PrepTimeRepo> prepTimeRepoProvider) {
        return new PrepTimeRepositoryFactory(prepTimeRepoProvider);
    }

    @Override
    public PrepTimeRepository get() {
        // Each call builds a new repository and pulls a fresh PrepTimeRepo from the provider. Any
        // single-instance scoping must come from whoever wraps this factory.
        return new PrepTimeRepository(prepTimeRepoProvider.get());
    }
}
