/*
 * Assigns the supplied CompletedJobCache to the view model's completedJobsManager field.
 */
package com.jalnolin.android.merchant.completed;

public final class CompletedJobsViewModelInjector {
  public static void injectCompletedJobsManager(CompletedJobsViewModel instance,
      CompletedJobCache completedJobsManager) {
    instance.completedJobsManager = completedJobsManager;
  }
}
