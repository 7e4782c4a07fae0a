/*
 * Builds LibraryViewModel instances from eight dependency providers. create wraps the providers in
 * a factory; get pulls one value from each provider on every call and hands them to newInstance,
 * which calls the constructor directly. The factory keeps only providers, never a built view
 * model. Whether two LibraryViewModel instances share a dependency therefore depends on how each
 * provider is scoped, not on this class.
 */
package ru.zendanor.next.feature.library;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zendanor.next.core.auth.AuthManager;
import ru.zendanor.next.core.dlna.DlnaFavoriteStore;
import ru.zendanor.next.core.favorites.FavoritesSyncRepository;
import ru.zendanor.next.core.library.LibraryRepository;
import ru.zendanor.next.core.logging.AppLog;
import ru.zendanor.next.core.player.PlaybackProgressStore;
import ru.zendanor.next.core.player.session.PlaybackRequestStore;
import ru.zendanor.next.core.tv.TvRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LibraryViewModel_Factory implements Factory<LibraryViewModel> {
  // Each field keeps the provider rather than a resolved value, so building the factory creates
  // none of the dependencies.
  private final Provider<LibraryRepository> repositoryProvider;

  private final Provider<AuthManager> authProvider;

  private final Provider<FavoritesSyncRepository> favoritesSyncProvider;

  private final Provider<DlnaFavoriteStore> dlnaFavoritesProvider;

  private final Provider<AppLog> appLogProvider;

  private final Provider<PlaybackProgressStore> progressStoreProvider;

  private final Provider<TvRepository> tvRepositoryProvider;

  private final Provider<PlaybackRequestStore> requestStoreProvider;

  // Private, so instances come only through create; providers are stored without null checks, so a
  // null one fails only when get calls it.
  private LibraryViewModel_Factory(Provider<LibraryRepository> repositoryProvider,
      Provider<AuthManager> authProvider, Provider<FavoritesSyncRepository> favoritesSyncProvider,
      Provider<DlnaFavoriteStore> dlnaFavoritesProvider, Provider<AppLog> appLogProvider,
      Provider<PlaybackProgressStore> progressStoreProvider,
      Provider<TvRepository> tvRepositoryProvider,
      Provider<PlaybackRequestStore> requestStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.authProvider = authProvider;
    this.favoritesSyncProvider = favoritesSyncProvider;
    this.dlnaFavoritesProvider = dlnaFavoritesProvider;
    this.appLogProvider = appLogProvider;
    this.progressStoreProvider = progressStoreProvider;
    this.tvRepositoryProvider = tvRepositoryProvider;
    this.requestStoreProvider = requestStoreProvider;
  }

  // Every call resolves all eight providers again and builds a new LibraryViewModel, caching
  // nothing. Arguments follow the constructor's parameter order. If any provider throws, no view
  // model is built and the exception reaches the caller.
  @Override
  public LibraryViewModel get() {
    return newInstance(repositoryProvider.get(), authProvider.get(), favoritesSyncProvider.get(), dlnaFavoritesProvider.get(), appLogProvider.get(), progressStoreProvider.get(), tvRepositoryProvider.get(), requestStoreProvider.get());
  }

  // Static entry point for wiring; it takes the providers in the same order as the private
  // constructor it calls.
  public static LibraryViewModel_Factory create(
      Provider<LibraryRepository> repositoryProvider, Provider<AuthManager> authProvider,
      Provider<FavoritesSyncRepository> favoritesSyncProvider,
      Provider<DlnaFavoriteStore> dlnaFavoritesProvider, Provider<AppLog> appLogProvider,
      Provider<PlaybackProgressStore> progressStoreProvider,
      Provider<TvRepository> tvRepositoryProvider,
      Provider<PlaybackRequestStore> requestStoreProvider) {
    return new LibraryViewModel_Factory(repositoryProvider, authProvider, favoritesSyncProvider, dlnaFavoritesProvider, appLogProvider, progressStoreProvider, tvRepositoryProvider, requestStoreProvider);
  }

  // Lets a caller that already holds the eight dependencies build the view model without
  // providers; get funnels through here, so both paths share one constructor call with no added
  // checks or defaults.
  public static LibraryViewModel newInstance(LibraryRepository repository, AuthManager auth,
      FavoritesSyncRepository favoritesSync, DlnaFavoriteStore dlnaFavorites, AppLog appLog,
      PlaybackProgressStore progressStore, TvRepository tvRepository,
      PlaybackRequestStore requestStore) {
    return new LibraryViewModel(repository, auth, favoritesSync, dlnaFavorites, appLog, progressStore, tvRepository, requestStore);
  }
}
