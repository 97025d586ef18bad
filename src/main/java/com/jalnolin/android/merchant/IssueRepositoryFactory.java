/*
 * Combines an IssuesRepository and AppPreferences into an IssueRepository through
 * AppModule.provideIssueRepository. The two type names are close: the field named provider yields
 * IssuesRepository, the type that IssuesRepositoryFactory in this package produces, while this
 * class yields IssueRepository.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.issues.IssueRepository;
import com.jalnolin.android.merchant.network.api.IssuesRepository;
import com.jalnolin.android.merchant.util.AppPreferences;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds an IssueRepository through provideIssueRepository. The module uses new and nothing is
 * cached here, so every get() yields a new repository.
 */
public final class IssueRepositoryFactory implements Factory<IssueRepository> {
  private final AppModule module;

  /**
   * Yields the IssuesRepository passed first to the module; the field name is generic, so check
   * the type when editing.
   */
  private final Provider<IssuesRepository> provider;

  private final Provider<AppPreferences> prefsProvider;

  public IssueRepositoryFactory(
      AppModule module,
      Provider<IssuesRepository> provider,
      Provider<AppPreferences> prefsProvider) {
    this.module = module;
    this.provider = provider;
    this.prefsProvider = prefsProvider;
  }

  public static IssueRepositoryFactory create(
      AppModule module,
      Provider<IssuesRepository> provider,
      Provider<AppPreferences> prefsProvider) {
    return new IssueRepositoryFactory(module, provider, prefsProvider);
  }

  @Override
  public IssueRepository get() {
    // Both providers are queried on every call, the IssuesRepository before the preferences.
    IssueRepository proxyResult =
        module.provideIssueRepository(provider.get(), prefsProvider.get());
    // Turns a null module result into NullPointerException, so a null never reaches the consumer.
    if (proxyResult == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return proxyResult;
  }
}
