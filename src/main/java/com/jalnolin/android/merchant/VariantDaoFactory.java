/*
 * Builds the VariantDao for Dagger by passing the AppDatabase to AppModule.provideVariantDao on
 * each get. Making the factory resolves nothing, so an AppDatabase that fails to build fails at
 * the first get.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.datastore.AppDatabase;
import com.jalnolin.android.merchant.variant.VariantDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies VariantDao from AppModule.provideVariantDao over the injected AppDatabase.
 */
public final class VariantDaoFactory implements Factory<VariantDao> {
  private final AppModule module;

  /**
   * Asked once per get; whether the database is shared depends on how this provider is scoped.
   */
  private final Provider<AppDatabase> provider;

  public VariantDaoFactory(AppModule module, Provider<AppDatabase> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public VariantDao get() {
    // The database is fetched on every call. A null DAO throws NullPointerException carrying the
    // given message.
    return Preconditions.checkNotNull(module.provideVariantDao(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor.
   */
  public static VariantDaoFactory create(AppModule module, Provider<AppDatabase> provider) {
    return new VariantDaoFactory(module, provider);
  }
}
