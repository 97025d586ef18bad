/*
 * Builds StoreMenuRepository instances for dependency injection from six providers that the
 * constructor stores and only get() resolves. The constructor and create() are two ways to wrap
 * the same providers, and neither one calls them. Every get() resolves each provider once, in
 * constructor order, and returns a new repository. Sharing one instance therefore depends on a
 * scope applied around this factory.
 */
package com.jalnolin.android.merchant.storemenu;

import android.app.Application;

import com.jalnolin.android.merchant.datastore.StoreMenuDao;
import com.jalnolin.android.merchant.network.api.AuthRepository;
import com.jalnolin.android.merchant.network.api.GraphqlApi;
import com.jalnolin.android.merchant.network.api.MenuRepository;
import com.jalnolin.android.merchant.sync.PlaceRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Providers are passed positionally: each provider's type, not its field name, must match the
 * StoreMenuRepository constructor parameter at that position.
 */
public final class StoreMenuRepository_Factory implements Factory<StoreMenuRepository> {
    /**
     * Holds the AuthRepository provider, which get() resolves first and passes as the repository's
     * first constructor argument.
     */
    private final Provider<AuthRepository> menuRepositoryProvider;
    private final Provider<Application> applicationProvider;
    private final Provider<GraphqlApi> apiProvider;
    /**
     * Holds the PlaceRepository provider, the fourth argument in get(). configProvider below
     * likewise supplies the MenuRepository, the fifth.
     */
    private final Provider<PlaceRepository> syncQueueProvider;
    private final Provider<MenuRepository> configProvider;
    private final Provider<StoreMenuDao> dataStoreProvider;

    /**
     * Stores the providers without checking them for null, so a null provider fails only when
     * get() calls it.
     */
    public StoreMenuRepository_Factory(Provider<AuthRepository> menuRepositoryProvider, Provider<Application> applicationProvider,
                                 Provider<GraphqlApi> apiProvider, Provider<PlaceRepository> syncQueueProvider, Provider<MenuRepository> configProvider,
                                 Provider<StoreMenuDao> dataStoreProvider) {
        this.menuRepositoryProvider = menuRepositoryProvider;
        this.applicationProvider = applicationProvider;
        this.apiProvider = apiProvider;
        this.syncQueueProvider = syncQueueProvider;
        this.configProvider = configProvider;
        this.dataStoreProvider = dataStoreProvider;
    }

    public static StoreMenuRepository_Factory create(Provider<AuthRepository> menuRepositoryProvider, Provider<Application> applicationProvider,
                                               Provider<GraphqlApi> apiProvider, Provider<PlaceRepository> syncQueueProvider, Provider<MenuRepository> configProvider,
                                               Provider<StoreMenuDao> dataStoreProvider) {
        // Argument order matches the constructor. All six parameters are distinct Provider types,
        // so a swap would not compile.
        return new StoreMenuRepository_Factory(menuRepositoryProvider, applicationProvider, apiProvider, syncQueueProvider, configProvider, dataStoreProvider);
    }

    @Override
    public StoreMenuRepository get() {
        // Each call builds a new repository and calls every provider once.
        return new StoreMenuRepository(menuRepositoryProvider.get(), applicationProvider.get(), apiProvider.get(), syncQueueProvider.get(), configProvider.get(), dataStoreProvider.get());
    }
}
