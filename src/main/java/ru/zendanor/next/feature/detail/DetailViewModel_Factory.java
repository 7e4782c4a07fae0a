/*
 * Builds DetailViewModel instances for injection from six dependencies: a catalog repository, a
 * content selection store, a playback request store, a playback progress store, a library
 * repository and a SavedStateHandle. create() keeps one provider for each, and get() takes a value
 * from all six in that fixed order and passes them through newInstance to the constructor. Each
 * get() therefore makes a new view model, while whether the stores it receives are shared depends
 * on the providers.
 */
package ru.zendanor.next.feature.detail;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zendanor.next.core.data.CatalogRepository;
import ru.zendanor.next.core.data.ContentSelectionStore;
import ru.zendanor.next.core.library.LibraryRepository;
import ru.zendanor.next.core.player.PlaybackProgressStore;
import ru.zendanor.next.core.player.session.PlaybackRequestStore;

public final class DetailViewModel_Factory implements Factory<DetailViewModel> {
  private final Provider<CatalogRepository> repoProvider;

  private final Provider<ContentSelectionStore> selectionStoreProvider;

  private final Provider<PlaybackRequestStore> requestStoreProvider;

  private final Provider<PlaybackProgressStore> progressStoreProvider;

  private final Provider<LibraryRepository> libraryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Private, so instances come only from create(). The parameter order here, in create() and in
   * newInstance() must stay the same. Because every parameter has a different type, a mismatch
   * fails to compile instead of silently swapping dependencies.
   */
  private DetailViewModel_Factory(Provider<CatalogRepository> repoProvider,
      Provider<ContentSelectionStore> selectionStoreProvider,
      Provider<PlaybackRequestStore> requestStoreProvider,
      Provider<PlaybackProgressStore> progressStoreProvider,
      Provider<LibraryRepository> libraryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repoProvider = repoProvider;
    this.selectionStoreProvider = selectionStoreProvider;
    this.requestStoreProvider = requestStoreProvider;
    this.progressStoreProvider = progressStoreProvider;
    this.libraryProvider = libraryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public DetailViewModel get() {
    // All six providers are queried on each call, left to right, before the constructor runs. So
    // if one of them throws, providers later in the list are not asked and no view model is built.
    return newInstance(repoProvider.get(), selectionStoreProvider.get(), requestStoreProvider.get(), progressStoreProvider.get(), libraryProvider.get(), savedStateHandleProvider.get());
  }

  public static DetailViewModel_Factory create(Provider<CatalogRepository> repoProvider,
      Provider<ContentSelectionStore> selectionStoreProvider,
      Provider<PlaybackRequestStore> requestStoreProvider,
      Provider<PlaybackProgressStore> progressStoreProvider,
      Provider<LibraryRepository> libraryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new DetailViewModel_Factory(repoProvider, selectionStoreProvider, requestStoreProvider, progressStoreProvider, libraryProvider, savedStateHandleProvider);
  }

  /**
   * Static, so code that already holds all six dependencies can build a DetailViewModel directly,
   * without providers.
   */
  public static DetailViewModel newInstance(CatalogRepository repo,
      ContentSelectionStore selectionStore, PlaybackRequestStore requestStore,
      PlaybackProgressStore progressStore, LibraryRepository library,
      SavedStateHandle savedStateHandle) {
    return new DetailViewModel(repo, selectionStore, requestStore, progressStore, library, savedStateHandle);
  }
}
