/*
 * Supplies UpdateConfigRepository for dependency injection from a DeviceService provider and an
 * AppPreferences provider. Both are stored at construction and resolved in get(), DeviceService
 * first, then passed to the repository in that order.
 */
package com.jalnolin.android.merchant.updates;

import com.jalnolin.android.merchant.network.api.DeviceService;
import com.jalnolin.android.merchant.util.AppPreferences;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new UpdateConfigRepository on every get(); nothing is cached, so each caller receives
 * its own instance.
 */
public final class UpdateConfigRepositoryFactory implements Factory<UpdateConfigRepository> {

    /**
     * Provides the DeviceService that get() passes as the first repository argument.
     */
    private final Provider<DeviceService> sessionProvider;
    private final Provider<AppPreferences> preferencesProvider;

    public UpdateConfigRepositoryFactory(final Provider<DeviceService> sessionProvider, final Provider<AppPreferences> preferencesProvider) {
        this.sessionProvider = sessionProvider;
        this.preferencesProvider = preferencesProvider;
    }

    /**
     * sessionProviderProvider is the same DeviceService provider that the constructor stores as
     * sessionProvider.
     */
    public static UpdateConfigRepositoryFactory create(final Provider<DeviceService> sessionProviderProvider, final Provider<AppPreferences> preferencesProvider) {
        return new UpdateConfigRepositoryFactory(sessionProviderProvider, preferencesProvider);
    }

    @Override
    public UpdateConfigRepository get() {
        // Providers are read here rather than in the constructor, so each call pulls the current
        // DeviceService and AppPreferences.
        final UpdateConfigRepository updateConfigRepository = new UpdateConfigRepository(sessionProvider.get(), preferencesProvider.get());
        return updateConfigRepository;
    }
}
