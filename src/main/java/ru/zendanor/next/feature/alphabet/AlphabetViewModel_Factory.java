/*
 * Builds AlphabetViewModel instances for injection. create() stores a provider for a
 * CatalogRepository and one for a SavedStateHandle, and each get() takes one value from each
 * provider and passes both through newInstance to the constructor, so every call yields a new view
 * model.
 */
package ru.zendanor.next.feature.alphabet;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zendanor.next.core.data.CatalogRepository;

public final class AlphabetViewModel_Factory implements Factory<AlphabetViewModel> {
  private final Provider<CatalogRepository> repositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Private, so instances come only from create(). The providers themselves are kept, not their
   * values, so later get() calls ask them again.
   */
  private AlphabetViewModel_Factory(Provider<CatalogRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public AlphabetViewModel get() {
    return newInstance(repositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static AlphabetViewModel_Factory create(Provider<CatalogRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new AlphabetViewModel_Factory(repositoryProvider, savedStateHandleProvider);
  }

  public static AlphabetViewModel newInstance(CatalogRepository repository,
      SavedStateHandle savedStateHandle) {
    return new AlphabetViewModel(repository, savedStateHandle);
  }
}
