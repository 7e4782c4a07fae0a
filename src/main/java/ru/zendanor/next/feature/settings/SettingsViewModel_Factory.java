/*
 * Builds SettingsViewModel from eight dependencies: the settings, library and search repositories,
 * the list cache DAO, history sync, the playback progress store, the log uploader and an Android
 * Context. create captures one Provider for each dependency. get resolves all eight on every call
 * and hands them to newInstance, which calls the view model constructor directly.
 */
package ru.zendanor.next.feature.settings;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zendanor.next.core.database.dao.ListCacheDao;
import ru.zendanor.next.core.history.HistorySyncRepository;
import ru.zendanor.next.core.library.LibraryRepository;
import ru.zendanor.next.core.logging.LogUploader;
import ru.zendanor.next.core.player.PlaybackProgressStore;
import ru.zendanor.next.core.search.SearchRepository;
import ru.zendanor.next.core.settings.SettingsRepository;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * All eight provider fields are final and are set once in the private constructor, so a
   * factory's dependency sources never change after create.
   */
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<LibraryRepository> libraryRepositoryProvider;

  private final Provider<SearchRepository> searchRepositoryProvider;

  private final Provider<ListCacheDao> listCacheDaoProvider;

  private final Provider<HistorySyncRepository> historySyncProvider;

  private final Provider<PlaybackProgressStore> progressStoreProvider;

  private final Provider<LogUploader> logUploaderProvider;

  private final Provider<Context> contextProvider;

  private SettingsViewModel_Factory(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider,
      Provider<ListCacheDao> listCacheDaoProvider,
      Provider<HistorySyncRepository> historySyncProvider,
      Provider<PlaybackProgressStore> progressStoreProvider,
      Provider<LogUploader> logUploaderProvider, Provider<Context> contextProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.libraryRepositoryProvider = libraryRepositoryProvider;
    this.searchRepositoryProvider = searchRepositoryProvider;
    this.listCacheDaoProvider = listCacheDaoProvider;
    this.historySyncProvider = historySyncProvider;
    this.progressStoreProvider = progressStoreProvider;
    this.logUploaderProvider = logUploaderProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Providers are resolved left to right. If one throws, the later ones are not called and no
    // view model is built. Each successful call returns a new SettingsViewModel.
    return newInstance(settingsRepositoryProvider.get(), libraryRepositoryProvider.get(), searchRepositoryProvider.get(), listCacheDaoProvider.get(), historySyncProvider.get(), progressStoreProvider.get(), logUploaderProvider.get(), contextProvider.get());
  }

  /**
   * Adding a dependency to SettingsViewModel means adding a matching parameter here, a field, a
   * get call and a newInstance argument, all in the same position.
   */
  public static SettingsViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider,
      Provider<ListCacheDao> listCacheDaoProvider,
      Provider<HistorySyncRepository> historySyncProvider,
      Provider<PlaybackProgressStore> progressStoreProvider,
      Provider<LogUploader> logUploaderProvider, Provider<Context> contextProvider) {
    return new SettingsViewModel_Factory(settingsRepositoryProvider, libraryRepositoryProvider, searchRepositoryProvider, listCacheDaoProvider, historySyncProvider, progressStoreProvider, logUploaderProvider, contextProvider);
  }

  /**
   * This method can be used without the graph, for example by a test that builds the eight
   * dependencies itself. It does no checks, so null arguments reach the constructor unchanged.
   */
  public static SettingsViewModel newInstance(SettingsRepository settingsRepository,
      LibraryRepository libraryRepository, SearchRepository searchRepository,
      ListCacheDao listCacheDao, HistorySyncRepository historySync,
      PlaybackProgressStore progressStore, LogUploader logUploader, Context context) {
    return new SettingsViewModel(settingsRepository, libraryRepository, searchRepository, listCacheDao, historySync, progressStore, logUploader, context);
  }
}
