/*
 * Wraps AppModule.provideIssuesRepository as a Factory. get() takes an IssuesApi from its
 * provider, hands it to the module and returns the IssuesRepository only if it is non-null. The
 * result is the input type that IssueRepositoryFactory consumes, so when the two are wired
 * together they form a chain from IssuesApi to IssueRepository.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies IssuesRepository from AppModule.provideIssuesRepository, fed by the IssuesApi binding.
 */
public final class IssuesRepositoryFactory implements Factory<com.jalnolin.android.merchant.network.api.IssuesRepository> {
  private final AppModule appModule;

  private final Provider<com.jalnolin.android.merchant.api.IssuesApi> issuesApiProvider;

  public IssuesRepositoryFactory(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.IssuesApi> issuesApiProvider) {
    this.appModule = appModule;
    this.issuesApiProvider = issuesApiProvider;
  }

  /**
   * Stores the arguments without resolving IssuesApi.
   */
  public static IssuesRepositoryFactory create(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.IssuesApi> issuesApiProvider) {
    return new IssuesRepositoryFactory(appModule, issuesApiProvider);
  }

  @Override
  public com.jalnolin.android.merchant.network.api.IssuesRepository get() {
    // Each get() fetches IssuesApi and calls the module anew. Null from the module throws
    // NullPointerException carrying this message.
    return Preconditions.checkNotNull(appModule.provideIssuesRepository(issuesApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
