/*
 * Builds TvViewModel instances from five providers that are stored by create. Every get resolves
 * each provider once and passes the results to newInstance, giving a new view model on each call.
 * This constructor takes the request store before the channel store, the reverse of
 * TvChannelViewModel's order, so edits must keep each factory's order matched to its own
 * constructor.
 */
package ru.zendanor.next.feature.tv;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zendanor.next.core.auth.AuthManager;
import ru.zendanor.next.core.logging.AppLog;
import ru.zendanor.next.core.player.session.PlaybackRequestStore;
import ru.zendanor.next.core.tv.TvChannelStore;
import ru.zendanor.next.core.tv.TvRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TvViewModel_Factory implements Factory<TvViewModel> {
  private final Provider<TvRepository> repositoryProvider;

  private final Provider<AuthManager> authProvider;

  private final Provider<AppLog> appLogProvider;

  private final Provider<PlaybackRequestStore> requestStoreProvider;

  private final Provider<TvChannelStore> channelStoreProvider;

  // Private, so instances come only from create.
  private TvViewModel_Factory(Provider<TvRepository> repositoryProvider,
      Provider<AuthManager> authProvider, Provider<AppLog> appLogProvider,
      Provider<PlaybackRequestStore> requestStoreProvider,
      Provider<TvChannelStore> channelStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.authProvider = authProvider;
    this.appLogProvider = appLogProvider;
    this.requestStoreProvider = requestStoreProvider;
    this.channelStoreProvider = channelStoreProvider;
  }

  @Override
  public TvViewModel get() {
    // The order here is repository, auth, log, request store, channel store. It must match the
    // parameter list of newInstance and of the TvViewModel constructor.
    return newInstance(repositoryProvider.get(), authProvider.get(), appLogProvider.get(), requestStoreProvider.get(), channelStoreProvider.get());
  }

  public static TvViewModel_Factory create(Provider<TvRepository> repositoryProvider,
      Provider<AuthManager> authProvider, Provider<AppLog> appLogProvider,
      Provider<PlaybackRequestStore> requestStoreProvider,
      Provider<TvChannelStore> channelStoreProvider) {
    return new TvViewModel_Factory(repositoryProvider, authProvider, appLogProvider, requestStoreProvider, channelStoreProvider);
  }

  // Builds the view model directly from dependencies that are already resolved, without any
  // provider.
  public static TvViewModel newInstance(TvRepository repository, AuthManager auth, AppLog appLog,
      PlaybackRequestStore requestStore, TvChannelStore channelStore) {
    return new TvViewModel(repository, auth, appLog, requestStore, channelStore);
  }
}
