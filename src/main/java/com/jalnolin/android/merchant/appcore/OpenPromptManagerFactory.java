/*
 * Gives Dagger an OpenPromptManager built from five providers: DeviceService,
 * ExperimentRepository, PlaceRepository, AppPreferences and ThrottleRepository. The constructor
 * and create only store them; get resolves all five in that order and passes them to the manager's
 * constructor, so each get builds a separate manager. If any provider throws, no manager is made.
 * Adding or reordering a dependency means changing the fields, the constructor, create and get
 * together, since each lists the providers in its own order.
 */
package com.jalnolin.android.merchant.appcore;

import com.jalnolin.android.merchant.network.api.DeviceService;
import com.jalnolin.android.merchant.jobs.throttle.ThrottleRepository;
import com.jalnolin.android.merchant.sync.PlaceRepository;
import com.jalnolin.android.merchant.util.AppPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that builds an OpenPromptManager despite its name. Field names do not match their
 * provider types, so go by the types.
 */
public final class OpenPromptManagerFactory implements Factory<OpenPromptManager> {
  private final Provider<DeviceService> jobsApiProvider;
  private final Provider<AppPreferences> configProvider;
  private final Provider<PlaceRepository> syncManagerProvider;
  private final Provider<ThrottleRepository> jobSchedulerProvider;
  private final Provider<ExperimentRepository> jobsRepositoryProvider;

  /**
   * Parameters follow the OpenPromptManager constructor order, which differs from the field
   * declaration order above.
   */
  public OpenPromptManagerFactory(Provider<DeviceService> jobsApiProvider,
                Provider<ExperimentRepository> jobsRepositoryProvider,
                Provider<PlaceRepository> syncManagerProvider, Provider<AppPreferences> configProvider,
                Provider<ThrottleRepository> jobSchedulerProvider) {
    // Each parameter is stored in the field of the same name, so every field holds the provider of
    // its own declared type.
    this.jobsApiProvider = jobsApiProvider;
    this.jobsRepositoryProvider = jobsRepositoryProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.configProvider = configProvider;
    this.jobSchedulerProvider = jobSchedulerProvider;
  }

  /**
   * Takes its parameters in the same order as the constructor. Swapping two providers of different
   * types will not compile, but keep this order anyway.
   */
  public static OpenPromptManagerFactory create(Provider<DeviceService> jobsApiProvider,
                              Provider<ExperimentRepository> jobsRepositoryProvider, Provider<PlaceRepository> syncManagerProvider,
                              Provider<AppPreferences> configProvider,
                              Provider<ThrottleRepository> jobSchedulerProvider) {
    return new OpenPromptManagerFactory(jobsApiProvider, jobsRepositoryProvider, syncManagerProvider,
                  configProvider, jobSchedulerProvider);
  }

  @Override
  public OpenPromptManager get() {
    // Each call resolves every provider and returns a new instance. The arguments follow the
    // OpenPromptManager constructor order, not the field declaration order.
    return new OpenPromptManager(jobsApiProvider.get(), jobsRepositoryProvider.get(),
            syncManagerProvider.get(), configProvider.get(), jobSchedulerProvider.get());
  }
}
