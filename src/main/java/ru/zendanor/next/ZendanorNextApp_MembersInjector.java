/*
 * Fills the dependency fields of a ZendanorNextApp instance through Dagger's MembersInjector
 * contract. The static create method captures ten providers once. Each later injectMembers call
 * asks every provider for a value and writes it straight into the matching app field, in a fixed
 * order from searchBootstrap to favoritesSyncPoller. The public static inject methods do those
 * single-field writes and injectMembers calls them, so the assignment logic lives in one place.
 * Nothing is cached here, and every injectMembers call goes back to the providers.
 */
package ru.zendanor.next;

import dagger.MembersInjector;
import dagger.internal.Provider;

import ru.zendanor.next.core.database.dao.ListCacheDao;
import ru.zendanor.next.core.diagnostics.DeviceInfoProvider;
import ru.zendanor.next.core.favorites.FavoritesSyncPoller;
import ru.zendanor.next.core.history.HistorySyncPoller;
import ru.zendanor.next.core.logging.AppLog;
import ru.zendanor.next.core.logging.LogUploader;
import ru.zendanor.next.core.logging.NetworkProbe;
import ru.zendanor.next.core.messages.ImportantMessagePoller;
import ru.zendanor.next.core.search.SearchBootstrap;
import ru.zendanor.next.core.update.UpdateMonitor;

public final class ZendanorNextApp_MembersInjector implements MembersInjector<ZendanorNextApp> {
  /**
   * Holding Providers rather than values defers every lookup to injectMembers, so building this
   * injector creates none of the app's services.
   */
  private final Provider<SearchBootstrap> searchBootstrapProvider;

  private final Provider<AppLog> appLogProvider;

  private final Provider<LogUploader> logUploaderProvider;

  private final Provider<UpdateMonitor> updateMonitorProvider;

  private final Provider<NetworkProbe> networkProbeProvider;

  private final Provider<ListCacheDao> listCacheDaoProvider;

  private final Provider<DeviceInfoProvider> deviceInfoProvider;

  private final Provider<ImportantMessagePoller> messagePollerProvider;

  private final Provider<HistorySyncPoller> historySyncPollerProvider;

  private final Provider<FavoritesSyncPoller> favoritesSyncPollerProvider;

  /**
   * Private, so create is the only way in. No argument is checked for null, so a null provider
   * goes unnoticed until injectMembers calls get on it and a NullPointerException is thrown.
   */
  private ZendanorNextApp_MembersInjector(Provider<SearchBootstrap> searchBootstrapProvider,
      Provider<AppLog> appLogProvider, Provider<LogUploader> logUploaderProvider,
      Provider<UpdateMonitor> updateMonitorProvider, Provider<NetworkProbe> networkProbeProvider,
      Provider<ListCacheDao> listCacheDaoProvider,
      Provider<DeviceInfoProvider> deviceInfoProvider,
      Provider<ImportantMessagePoller> messagePollerProvider,
      Provider<HistorySyncPoller> historySyncPollerProvider,
      Provider<FavoritesSyncPoller> favoritesSyncPollerProvider) {
    this.searchBootstrapProvider = searchBootstrapProvider;
    this.appLogProvider = appLogProvider;
    this.logUploaderProvider = logUploaderProvider;
    this.updateMonitorProvider = updateMonitorProvider;
    this.networkProbeProvider = networkProbeProvider;
    this.listCacheDaoProvider = listCacheDaoProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.messagePollerProvider = messagePollerProvider;
    this.historySyncPollerProvider = historySyncPollerProvider;
    this.favoritesSyncPollerProvider = favoritesSyncPollerProvider;
  }

  @Override
  public void injectMembers(ZendanorNextApp instance) {
    // Fields are assigned one by one in this order. If a provider's get throws, the fields before
    // it are already set and the ones after it keep their previous values, so a failed injection
    // leaves the app partly filled.
    injectSearchBootstrap(instance, searchBootstrapProvider.get());
    injectAppLog(instance, appLogProvider.get());
    injectLogUploader(instance, logUploaderProvider.get());
    injectUpdateMonitor(instance, updateMonitorProvider.get());
    injectNetworkProbe(instance, networkProbeProvider.get());
    injectListCacheDao(instance, listCacheDaoProvider.get());
    injectDeviceInfoProvider(instance, deviceInfoProvider.get());
    injectMessagePoller(instance, messagePollerProvider.get());
    injectHistorySyncPoller(instance, historySyncPollerProvider.get());
    // Whether favoritesSyncPoller and the other values are fresh objects or shared ones depends on
    // how each provider was bound, not on this method.
    injectFavoritesSyncPoller(instance, favoritesSyncPollerProvider.get());
  }

  public static MembersInjector<ZendanorNextApp> create(
      Provider<SearchBootstrap> searchBootstrapProvider, Provider<AppLog> appLogProvider,
      Provider<LogUploader> logUploaderProvider, Provider<UpdateMonitor> updateMonitorProvider,
      Provider<NetworkProbe> networkProbeProvider, Provider<ListCacheDao> listCacheDaoProvider,
      Provider<DeviceInfoProvider> deviceInfoProvider,
      Provider<ImportantMessagePoller> messagePollerProvider,
      Provider<HistorySyncPoller> historySyncPollerProvider,
      Provider<FavoritesSyncPoller> favoritesSyncPollerProvider) {
    // Every provider has a distinct type argument, so passing two of them in the wrong order here
    // is a compile error rather than a silent mix-up.
    return new ZendanorNextApp_MembersInjector(searchBootstrapProvider, appLogProvider, logUploaderProvider, updateMonitorProvider, networkProbeProvider, listCacheDaoProvider, deviceInfoProvider, messagePollerProvider, historySyncPollerProvider, favoritesSyncPollerProvider);
  }

  /**
   * Writes the field directly, which requires ZendanorNextApp.searchBootstrap to be visible from
   * this package. It does not check for null and replaces whatever the field held.
   */
  public static void injectSearchBootstrap(ZendanorNextApp instance, SearchBootstrap searchBootstrap) {
    instance.searchBootstrap = searchBootstrap;
  }

  public static void injectAppLog(ZendanorNextApp instance, AppLog appLog) {
    instance.appLog = appLog;
  }

  public static void injectLogUploader(ZendanorNextApp instance, LogUploader logUploader) {
    instance.logUploader = logUploader;
  }

  public static void injectUpdateMonitor(ZendanorNextApp instance, UpdateMonitor updateMonitor) {
    instance.updateMonitor = updateMonitor;
  }

  public static void injectNetworkProbe(ZendanorNextApp instance, NetworkProbe networkProbe) {
    instance.networkProbe = networkProbe;
  }

  public static void injectListCacheDao(ZendanorNextApp instance, ListCacheDao listCacheDao) {
    instance.listCacheDao = listCacheDao;
  }

  public static void injectDeviceInfoProvider(ZendanorNextApp instance,
      DeviceInfoProvider deviceInfoProvider) {
    instance.deviceInfoProvider = deviceInfoProvider;
  }

  public static void injectMessagePoller(ZendanorNextApp instance,
      ImportantMessagePoller messagePoller) {
    instance.messagePoller = messagePoller;
  }

  public static void injectHistorySyncPoller(ZendanorNextApp instance,
      HistorySyncPoller historySyncPoller) {
    instance.historySyncPoller = historySyncPoller;
  }

  /**
   * Like the other setters, this can be called on its own, without an injector object, to set one
   * field. Calling it after injectMembers overwrites the poller assigned there.
   */
  public static void injectFavoritesSyncPoller(ZendanorNextApp instance,
      FavoritesSyncPoller favoritesSyncPoller) {
    instance.favoritesSyncPoller = favoritesSyncPoller;
  }
}
