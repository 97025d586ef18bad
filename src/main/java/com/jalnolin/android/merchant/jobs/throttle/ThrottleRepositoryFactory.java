/*
 * A Dagger factory for ThrottleRepository. The constructor and create() both store three
 * providers: the throttle status DAO, the place repository and the app preferences. get() resolves
 * them into the repository constructor.
 */
package com.jalnolin.android.merchant.jobs.throttle;

import com.jalnolin.android.merchant.datastore.ThrottleStatusDao;
import com.jalnolin.android.merchant.sync.PlaceRepository;
import com.jalnolin.android.merchant.util.AppPreferences;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Every get() builds a new ThrottleRepository and caches nothing. Any sharing of one instance has
 * to come from the providers or the enclosing scope.
 */
public final class ThrottleRepositoryFactory implements Factory<ThrottleRepository> {
  /**
   * These are held unresolved; nothing is fetched from them until get() runs.
   */
  private final Provider<ThrottleStatusDao> dataStoreProvider;
  private final Provider<PlaceRepository> syncHelperProvider;
  private final Provider<AppPreferences> configProvider;

  /**
   * A null provider is accepted here and only fails when get() dereferences it.
   */
  public ThrottleRepositoryFactory(Provider<ThrottleStatusDao> dataStoreProvider,
      Provider<PlaceRepository> syncHelperProvider, 
      Provider<AppPreferences> configProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.syncHelperProvider = syncHelperProvider;
    this.configProvider = configProvider;
  }

  /**
   * Gives the same result as the constructor, for callers that use a static factory method.
   */
  public static ThrottleRepositoryFactory create(Provider<ThrottleStatusDao> dataStoreProvider,
      Provider<PlaceRepository> syncHelperProvider, 
      Provider<AppPreferences> configProvider) {
    return new ThrottleRepositoryFactory(dataStoreProvider, syncHelperProvider, configProvider);
  }

  @Override
  public ThrottleRepository get() {
    // Each provider is asked once per get(), in constructor-argument order. The repository gets
    // whatever the providers return at that moment.
    return new ThrottleRepository(dataStoreProvider.get(), syncHelperProvider.get(), configProvider.get()
        );
  }
}
