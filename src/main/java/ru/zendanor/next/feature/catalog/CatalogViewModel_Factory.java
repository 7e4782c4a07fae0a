/*
 * Builds CatalogViewModel instances for injection. create() keeps providers for a
 * CatalogRepository and a SavedStateHandle, and each get() takes one value from each and passes
 * them through newInstance to the constructor, so two get() calls give two separate view models.
 */
package ru.zendanor.next.feature.catalog;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zendanor.next.core.data.CatalogRepository;

public final class CatalogViewModel_Factory implements Factory<CatalogViewModel> {
  private final Provider<CatalogRepository> repoProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Private, so create() is the only way to get an instance. The providers are stored and queried
   * on every get().
   */
  private CatalogViewModel_Factory(Provider<CatalogRepository> repoProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repoProvider = repoProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public CatalogViewModel get() {
    return newInstance(repoProvider.get(), savedStateHandleProvider.get());
  }

  public static CatalogViewModel_Factory create(Provider<CatalogRepository> repoProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new CatalogViewModel_Factory(repoProvider, savedStateHandleProvider);
  }

  /**
   * Static, so a caller that already holds both dependencies can build the view model without a
   * factory.
   */
  public static CatalogViewModel newInstance(CatalogRepository repo,
      SavedStateHandle savedStateHandle) {
    return new CatalogViewModel(repo, savedStateHandle);
  }
}
