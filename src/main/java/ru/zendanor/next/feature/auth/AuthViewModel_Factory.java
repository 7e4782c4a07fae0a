/*
 * Builds AuthViewModel instances for injection. create() keeps providers for an AuthManager and an
 * AppLog, and each get() takes one value from each and hands them to the constructor through
 * newInstance.
 */
package ru.zendanor.next.feature.auth;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zendanor.next.core.auth.AuthManager;
import ru.zendanor.next.core.logging.AppLog;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<AuthManager> authProvider;

  private final Provider<AppLog> appLogProvider;

  /**
   * Private, so instances come only from create(). Each get() asks both providers again and then
   * builds a fresh view model.
   */
  private AuthViewModel_Factory(Provider<AuthManager> authProvider,
      Provider<AppLog> appLogProvider) {
    this.authProvider = authProvider;
    this.appLogProvider = appLogProvider;
  }

  @Override
  public AuthViewModel get() {
    return newInstance(authProvider.get(), appLogProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<AuthManager> authProvider,
      Provider<AppLog> appLogProvider) {
    return new AuthViewModel_Factory(authProvider, appLogProvider);
  }

  public static AuthViewModel newInstance(AuthManager auth, AppLog appLog) {
    return new AuthViewModel(auth, appLog);
  }
}
