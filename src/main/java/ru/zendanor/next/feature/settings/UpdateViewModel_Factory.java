/*
 * Supplies UpdateViewModel instances built from an update checker, a device info source, the app
 * log and an Android Context. create keeps a Provider for each of these. get resolves all four in
 * constructor order and passes them to newInstance.
 */
package ru.zendanor.next.feature.settings;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zendanor.next.core.diagnostics.DeviceInfoProvider;
import ru.zendanor.next.core.logging.AppLog;
import ru.zendanor.next.core.update.UpdateChecker;

public final class UpdateViewModel_Factory implements Factory<UpdateViewModel> {
  private final Provider<UpdateChecker> checkerProvider;

  private final Provider<DeviceInfoProvider> deviceInfoProvider;

  private final Provider<AppLog> appLogProvider;

  private final Provider<Context> contextProvider;

  private UpdateViewModel_Factory(Provider<UpdateChecker> checkerProvider,
      Provider<DeviceInfoProvider> deviceInfoProvider, Provider<AppLog> appLogProvider,
      Provider<Context> contextProvider) {
    this.checkerProvider = checkerProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.appLogProvider = appLogProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public UpdateViewModel get() {
    // The providers are read again on every call, so each call yields a new view model. If a
    // provider throws, the providers after it are never reached.
    return newInstance(checkerProvider.get(), deviceInfoProvider.get(), appLogProvider.get(), contextProvider.get());
  }

  public static UpdateViewModel_Factory create(Provider<UpdateChecker> checkerProvider,
      Provider<DeviceInfoProvider> deviceInfoProvider, Provider<AppLog> appLogProvider,
      Provider<Context> contextProvider) {
    return new UpdateViewModel_Factory(checkerProvider, deviceInfoProvider, appLogProvider, contextProvider);
  }

  /**
   * Argument order matches the UpdateViewModel constructor. Values pass through unchecked, so
   * nulls reach the constructor as given.
   */
  public static UpdateViewModel newInstance(UpdateChecker checker,
      DeviceInfoProvider deviceInfoProvider, AppLog appLog, Context context) {
    return new UpdateViewModel(checker, deviceInfoProvider, appLog, context);
  }
}
