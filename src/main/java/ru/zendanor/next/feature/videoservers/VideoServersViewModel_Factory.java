/*
 * Builds VideoServersViewModel instances from three providers: a DLNA repository, the playback
 * request store and a DLNA favorites store. create captures the providers, and get resolves each
 * one and passes the values to newInstance. Each get produces a fresh view model.
 */
package ru.zendanor.next.feature.videoservers;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zendanor.next.core.dlna.DlnaFavoriteStore;
import ru.zendanor.next.core.dlna.DlnaRepository;
import ru.zendanor.next.core.player.session.PlaybackRequestStore;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class VideoServersViewModel_Factory implements Factory<VideoServersViewModel> {
  private final Provider<DlnaRepository> dlnaProvider;

  private final Provider<PlaybackRequestStore> requestStoreProvider;

  private final Provider<DlnaFavoriteStore> favoritesStoreProvider;

  private VideoServersViewModel_Factory(Provider<DlnaRepository> dlnaProvider,
      Provider<PlaybackRequestStore> requestStoreProvider,
      Provider<DlnaFavoriteStore> favoritesStoreProvider) {
    this.dlnaProvider = dlnaProvider;
    this.requestStoreProvider = requestStoreProvider;
    this.favoritesStoreProvider = favoritesStoreProvider;
  }

  @Override
  public VideoServersViewModel get() {
    // Arguments follow the constructor order: dlna, request store, favorites store. A swap between
    // the two store types would fail to compile.
    return newInstance(dlnaProvider.get(), requestStoreProvider.get(), favoritesStoreProvider.get());
  }

  public static VideoServersViewModel_Factory create(Provider<DlnaRepository> dlnaProvider,
      Provider<PlaybackRequestStore> requestStoreProvider,
      Provider<DlnaFavoriteStore> favoritesStoreProvider) {
    return new VideoServersViewModel_Factory(dlnaProvider, requestStoreProvider, favoritesStoreProvider);
  }

  // Takes resolved dependencies directly, so no provider is involved.
  public static VideoServersViewModel newInstance(DlnaRepository dlna,
      PlaybackRequestStore requestStore, DlnaFavoriteStore favoritesStore) {
    return new VideoServersViewModel(dlna, requestStore, favoritesStore);
  }
}
