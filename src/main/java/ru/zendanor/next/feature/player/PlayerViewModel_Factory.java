/*
 * Builds PlayerViewModel instances from fifteen providers, covering an Android Context alongside
 * playback stores, repositories, settings, connectivity, source browsing and logging. create wraps
 * the providers in a factory; get resolves every provider on each call and hands the values to
 * newInstance, which invokes the constructor. The factory holds only providers and never a built
 * view model. Each get therefore produces a separate PlayerViewModel, whose dependencies are
 * shared only as far as each provider's own scope allows.
 */
package ru.zendanor.next.feature.player;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zendanor.next.core.dlna.DlnaFavoriteStore;
import ru.zendanor.next.core.history.HistorySyncRepository;
import ru.zendanor.next.core.library.LibraryRepository;
import ru.zendanor.next.core.logging.AppLog;
import ru.zendanor.next.core.messages.ImportantMessageManager;
import ru.zendanor.next.core.network.ConnectivityMonitor;
import ru.zendanor.next.core.player.PlaybackChoiceStore;
import ru.zendanor.next.core.player.PlaybackProgressStore;
import ru.zendanor.next.core.player.resume.LastPlaybackStore;
import ru.zendanor.next.core.player.session.PlaybackRequestStore;
import ru.zendanor.next.core.player.session.PlaybackSessionStore;
import ru.zendanor.next.core.player.session.PlaylistRepository;
import ru.zendanor.next.core.settings.SettingsRepository;
import ru.zendanor.next.feature.player.sources.SourceBrowserRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  // Each field keeps the provider rather than a resolved value, so building the factory never
  // creates any dependency.
  private final Provider<PlaybackRequestStore> requestStoreProvider;

  private final Provider<PlaybackSessionStore> sessionStoreProvider;

  private final Provider<PlaylistRepository> playlistsProvider;

  private final Provider<LibraryRepository> libraryProvider;

  private final Provider<HistorySyncRepository> historySyncProvider;

  private final Provider<DlnaFavoriteStore> dlnaFavoritesProvider;

  private final Provider<LastPlaybackStore> lastPlaybackProvider;

  private final Provider<PlaybackProgressStore> progressProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<ConnectivityMonitor> networkProvider;

  private final Provider<SourceBrowserRepository> sourcesProvider;

  private final Provider<ImportantMessageManager> importantMessagesProvider;

  private final Provider<PlaybackChoiceStore> choiceStoreProvider;

  private final Provider<AppLog> appLogProvider;

  // The Context comes from a provider like the other dependencies; which Context it supplies is
  // decided where that provider is bound, not here.
  private final Provider<Context> contextProvider;

  // Private, so instances come only through create. Each parameter is stored in the matching field
  // with no null checks, so a null provider surfaces only when get calls it.
  private PlayerViewModel_Factory(Provider<PlaybackRequestStore> requestStoreProvider,
      Provider<PlaybackSessionStore> sessionStoreProvider,
      Provider<PlaylistRepository> playlistsProvider, Provider<LibraryRepository> libraryProvider,
      Provider<HistorySyncRepository> historySyncProvider,
      Provider<DlnaFavoriteStore> dlnaFavoritesProvider,
      Provider<LastPlaybackStore> lastPlaybackProvider,
      Provider<PlaybackProgressStore> progressProvider,
      Provider<SettingsRepository> settingsProvider, Provider<ConnectivityMonitor> networkProvider,
      Provider<SourceBrowserRepository> sourcesProvider,
      Provider<ImportantMessageManager> importantMessagesProvider,
      Provider<PlaybackChoiceStore> choiceStoreProvider, Provider<AppLog> appLogProvider,
      Provider<Context> contextProvider) {
    this.requestStoreProvider = requestStoreProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.playlistsProvider = playlistsProvider;
    this.libraryProvider = libraryProvider;
    this.historySyncProvider = historySyncProvider;
    this.dlnaFavoritesProvider = dlnaFavoritesProvider;
    this.lastPlaybackProvider = lastPlaybackProvider;
    this.progressProvider = progressProvider;
    this.settingsProvider = settingsProvider;
    this.networkProvider = networkProvider;
    this.sourcesProvider = sourcesProvider;
    this.importantMessagesProvider = importantMessagesProvider;
    this.choiceStoreProvider = choiceStoreProvider;
    this.appLogProvider = appLogProvider;
    this.contextProvider = contextProvider;
  }

  // Resolves all fifteen providers in constructor parameter order every time and caches nothing,
  // so two calls give two view models. If any provider throws, no PlayerViewModel is built and the
  // exception reaches the caller.
  @Override
  public PlayerViewModel get() {
    return newInstance(requestStoreProvider.get(), sessionStoreProvider.get(), playlistsProvider.get(), libraryProvider.get(), historySyncProvider.get(), dlnaFavoritesProvider.get(), lastPlaybackProvider.get(), progressProvider.get(), settingsProvider.get(), networkProvider.get(), sourcesProvider.get(), importantMessagesProvider.get(), choiceStoreProvider.get(), appLogProvider.get(), contextProvider.get());
  }

  // Static wiring entry point; it takes the same fifteen providers in the same order as the
  // private constructor.
  public static PlayerViewModel_Factory create(
      Provider<PlaybackRequestStore> requestStoreProvider,
      Provider<PlaybackSessionStore> sessionStoreProvider,
      Provider<PlaylistRepository> playlistsProvider, Provider<LibraryRepository> libraryProvider,
      Provider<HistorySyncRepository> historySyncProvider,
      Provider<DlnaFavoriteStore> dlnaFavoritesProvider,
      Provider<LastPlaybackStore> lastPlaybackProvider,
      Provider<PlaybackProgressStore> progressProvider,
      Provider<SettingsRepository> settingsProvider, Provider<ConnectivityMonitor> networkProvider,
      Provider<SourceBrowserRepository> sourcesProvider,
      Provider<ImportantMessageManager> importantMessagesProvider,
      Provider<PlaybackChoiceStore> choiceStoreProvider, Provider<AppLog> appLogProvider,
      Provider<Context> contextProvider) {
    return new PlayerViewModel_Factory(requestStoreProvider, sessionStoreProvider, playlistsProvider, libraryProvider, historySyncProvider, dlnaFavoritesProvider, lastPlaybackProvider, progressProvider, settingsProvider, networkProvider, sourcesProvider, importantMessagesProvider, choiceStoreProvider, appLogProvider, contextProvider);
  }

  // Builds directly from already resolved dependencies, letting a caller skip the providers; get
  // funnels through here, so both paths share one constructor call.
  public static PlayerViewModel newInstance(PlaybackRequestStore requestStore,
      PlaybackSessionStore sessionStore, PlaylistRepository playlists, LibraryRepository library,
      HistorySyncRepository historySync, DlnaFavoriteStore dlnaFavorites,
      LastPlaybackStore lastPlayback, PlaybackProgressStore progress, SettingsRepository settings,
      ConnectivityMonitor network, SourceBrowserRepository sources,
      ImportantMessageManager importantMessages, PlaybackChoiceStore choiceStore, AppLog appLog,
      Context context) {
    // Arguments pass through unchanged in the constructor's order; this method adds no checks or
    // defaults.
    return new PlayerViewModel(requestStore, sessionStore, playlists, library, historySync, dlnaFavorites, lastPlayback, progress, settings, network, sources, importantMessages, choiceStore, appLog, context);
  }
}
