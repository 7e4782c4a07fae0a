/*
 * Builds TvChannelViewModel instances for dependency injection. create stores four providers. Each
 * get call pulls one value from every provider and hands the four values to newInstance, which
 * runs the constructor. Nothing is cached here, so every get returns a new view model. Whether the
 * dependencies themselves are shared is decided by the providers passed to create.
 */
package ru.zendanor.next.feature.tv;

import dagger.internal.Factory;
import dagger.internal.Provider;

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
public final class TvChannelViewModel_Factory implements Factory<TvChannelViewModel> {
  // The providers are kept unresolved so that each get call reads them again, and not at the time
  // the factory is built.
  private final Provider<TvRepository> repositoryProvider;

  private final Provider<AppLog> appLogProvider;

  private final Provider<TvChannelStore> channelStoreProvider;

  private final Provider<PlaybackRequestStore> requestStoreProvider;

  private TvChannelViewModel_Factory(Provider<TvRepository> repositoryProvider,
      Provider<AppLog> appLogProvider, Provider<TvChannelStore> channelStoreProvider,
      Provider<PlaybackRequestStore> requestStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.appLogProvider = appLogProvider;
    this.channelStoreProvider = channelStoreProvider;
    this.requestStoreProvider = requestStoreProvider;
  }

  @Override
  public TvChannelViewModel get() {
    // The providers are read in the constructor's argument order: repository, log, channel store,
    // request store. Reordering these would pass a value to the wrong parameter only if the types
    // matched, so the compiler catches most mistakes.
    return newInstance(repositoryProvider.get(), appLogProvider.get(), channelStoreProvider.get(), requestStoreProvider.get());
  }

  public static TvChannelViewModel_Factory create(Provider<TvRepository> repositoryProvider,
      Provider<AppLog> appLogProvider, Provider<TvChannelStore> channelStoreProvider,
      Provider<PlaybackRequestStore> requestStoreProvider) {
    return new TvChannelViewModel_Factory(repositoryProvider, appLogProvider, channelStoreProvider, requestStoreProvider);
  }

  // Skips the providers and takes dependencies that are already resolved. This lets code that
  // holds the values build the view model directly.
  public static TvChannelViewModel newInstance(TvRepository repository, AppLog appLog,
      TvChannelStore channelStore, PlaybackRequestStore requestStore) {
    return new TvChannelViewModel(repository, appLog, channelStore, requestStore);
  }
}
