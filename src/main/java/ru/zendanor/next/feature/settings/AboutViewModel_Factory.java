/*
 * Supplies AboutViewModel instances. create wraps providers for the device info source and the log
 * uploader. get takes one value from each provider and passes both to newInstance.
 */
package ru.zendanor.next.feature.settings;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zendanor.next.core.diagnostics.DeviceInfoProvider;
import ru.zendanor.next.core.logging.LogUploader;

public final class AboutViewModel_Factory implements Factory<AboutViewModel> {
  private final Provider<DeviceInfoProvider> deviceInfoProvider;

  private final Provider<LogUploader> logUploaderProvider;

  private AboutViewModel_Factory(Provider<DeviceInfoProvider> deviceInfoProvider,
      Provider<LogUploader> logUploaderProvider) {
    this.deviceInfoProvider = deviceInfoProvider;
    this.logUploaderProvider = logUploaderProvider;
  }

  @Override
  public AboutViewModel get() {
    // Each call returns a new view model and reads both providers again, so no AboutViewModel is
    // cached in this factory.
    return newInstance(deviceInfoProvider.get(), logUploaderProvider.get());
  }

  public static AboutViewModel_Factory create(Provider<DeviceInfoProvider> deviceInfoProvider,
      Provider<LogUploader> logUploaderProvider) {
    return new AboutViewModel_Factory(deviceInfoProvider, logUploaderProvider);
  }

  public static AboutViewModel newInstance(DeviceInfoProvider deviceInfoProvider,
      LogUploader logUploader) {
    return new AboutViewModel(deviceInfoProvider, logUploader);
  }
}
