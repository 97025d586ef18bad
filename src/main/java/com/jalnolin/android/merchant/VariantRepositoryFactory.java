/*
 * Builds the VariantRepository Dagger asks for by handing a VariantDao from its provider to
 * AppModule.provideVariantRepository. Nothing is cached here, so each get resolves the DAO and
 * asks the module again.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.variant.VariantDao;
import com.jalnolin.android.merchant.variant.VariantRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Produces a VariantRepository via VariantRepository.obtain on a DAO fetched per call. Whether
 * calls share one repository depends on obtain.
 */
public final class VariantRepositoryFactory implements Factory<VariantRepository> {
  private final AppModule module;

  private final Provider<VariantDao> provider;

  public VariantRepositoryFactory(AppModule module, Provider<VariantDao> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static VariantRepositoryFactory create(
      AppModule module, Provider<VariantDao> provider) {
    return new VariantRepositoryFactory(module, provider);
  }

  @Override
  public VariantRepository get() {
    // The DAO is resolved before the module is called, so a failing DAO provider throws before the
    // module runs.
    VariantRepository proxyResult = module.provideVariantRepository(provider.get());
    // Does the same null check as Preconditions.checkNotNull in the other factories: a null from
    // the module becomes a NullPointerException here instead of reaching whoever injects the
    // repository.
    if (proxyResult == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return proxyResult;
  }
}
