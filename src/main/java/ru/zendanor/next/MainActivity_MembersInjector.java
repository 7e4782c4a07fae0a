/*
 * Supplies the dependency fields of a MainActivity through Dagger's MembersInjector contract.
 * create stores eight providers. injectMembers then fetches one value from each provider and hands
 * it to the matching static inject method, which assigns it to the activity field of the same
 * role. The static methods hold all the assignment logic and can also be called one at a time,
 * each overwriting the current field value without a null check.
 */
package ru.zendanor.next;

import dagger.MembersInjector;
import dagger.internal.Provider;

import ru.zendanor.next.core.auth.AuthManager;
import ru.zendanor.next.core.data.ContentSelectionStore;
import ru.zendanor.next.core.messages.ImportantMessageManager;
import ru.zendanor.next.core.network.ConnectivityMonitor;
import ru.zendanor.next.core.player.resume.LastPlaybackStore;
import ru.zendanor.next.core.player.session.PlaybackRequestStore;
import ru.zendanor.next.core.settings.SettingsRepository;
import ru.zendanor.next.core.update.UpdateMonitor;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * The providers are only stored here and nothing is resolved until an activity is injected, so
   * the injector can be built before any of these services exist.
   */
  private final Provider<ContentSelectionStore> selectionStoreProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<LastPlaybackStore> lastPlaybackStoreProvider;

  private final Provider<ConnectivityMonitor> connectivityMonitorProvider;

  private final Provider<PlaybackRequestStore> playbackRequestStoreProvider;

  private final Provider<ImportantMessageManager> importantMessageManagerProvider;

  private final Provider<UpdateMonitor> updateMonitorProvider;

  /**
   * Reachable only through create. The constructor accepts null providers without complaint, and
   * such a null surfaces as a NullPointerException on the first injectMembers call.
   */
  private MainActivity_MembersInjector(Provider<ContentSelectionStore> selectionStoreProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<LastPlaybackStore> lastPlaybackStoreProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider,
      Provider<PlaybackRequestStore> playbackRequestStoreProvider,
      Provider<ImportantMessageManager> importantMessageManagerProvider,
      Provider<UpdateMonitor> updateMonitorProvider) {
    this.selectionStoreProvider = selectionStoreProvider;
    this.authManagerProvider = authManagerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.lastPlaybackStoreProvider = lastPlaybackStoreProvider;
    this.connectivityMonitorProvider = connectivityMonitorProvider;
    this.playbackRequestStoreProvider = playbackRequestStoreProvider;
    this.importantMessageManagerProvider = importantMessageManagerProvider;
    this.updateMonitorProvider = updateMonitorProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Order matters only on failure: if a get call throws, the fields assigned above it stay set
    // and those below it are left untouched.
    injectSelectionStore(instance, selectionStoreProvider.get());
    injectAuthManager(instance, authManagerProvider.get());
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
    injectLastPlaybackStore(instance, lastPlaybackStoreProvider.get());
    injectConnectivityMonitor(instance, connectivityMonitorProvider.get());
    injectPlaybackRequestStore(instance, playbackRequestStoreProvider.get());
    injectImportantMessageManager(instance, importantMessageManagerProvider.get());
    // Each call to injectMembers asks every provider again and replaces all eight fields, so
    // injecting one activity twice does not reuse the earlier values.
    injectUpdateMonitor(instance, updateMonitorProvider.get());
  }

  public static MembersInjector<MainActivity> create(
      Provider<ContentSelectionStore> selectionStoreProvider, Provider<AuthManager> authManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<LastPlaybackStore> lastPlaybackStoreProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider,
      Provider<PlaybackRequestStore> playbackRequestStoreProvider,
      Provider<ImportantMessageManager> importantMessageManagerProvider,
      Provider<UpdateMonitor> updateMonitorProvider) {
    // The eight distinct Provider type arguments make a misordered argument list fail to compile.
    return new MainActivity_MembersInjector(selectionStoreProvider, authManagerProvider, settingsRepositoryProvider, lastPlaybackStoreProvider, connectivityMonitorProvider, playbackRequestStoreProvider, importantMessageManagerProvider, updateMonitorProvider);
  }

  /**
   * Assigns the activity field directly, so MainActivity.selectionStore must be accessible within
   * this package.
   */
  public static void injectSelectionStore(MainActivity instance,
      ContentSelectionStore selectionStore) {
    instance.selectionStore = selectionStore;
  }

  public static void injectAuthManager(MainActivity instance, AuthManager authManager) {
    instance.authManager = authManager;
  }

  public static void injectSettingsRepository(MainActivity instance,
      SettingsRepository settingsRepository) {
    instance.settingsRepository = settingsRepository;
  }

  public static void injectLastPlaybackStore(MainActivity instance,
      LastPlaybackStore lastPlaybackStore) {
    instance.lastPlaybackStore = lastPlaybackStore;
  }

  public static void injectConnectivityMonitor(MainActivity instance,
      ConnectivityMonitor connectivityMonitor) {
    instance.connectivityMonitor = connectivityMonitor;
  }

  public static void injectPlaybackRequestStore(MainActivity instance,
      PlaybackRequestStore playbackRequestStore) {
    instance.playbackRequestStore = playbackRequestStore;
  }

  public static void injectImportantMessageManager(MainActivity instance,
      ImportantMessageManager importantMessageManager) {
    instance.importantMessageManager = importantMessageManager;
  }

  /**
   * updateMonitor is the last field written by injectMembers. Calling this setter alone changes
   * only that field.
   */
  public static void injectUpdateMonitor(MainActivity instance, UpdateMonitor updateMonitor) {
    instance.updateMonitor = updateMonitor;
  }
}
