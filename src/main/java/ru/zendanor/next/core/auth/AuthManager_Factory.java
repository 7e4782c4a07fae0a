/*
 * Builds AuthManager objects for Dagger: each get call pulls an AuthApi and a SessionStore from
 * its providers and passes them to the AuthManager constructor.
 */
package ru.zendanor.next.core.auth;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zendanor.next.core.network.AuthApi;

public final class AuthManager_Factory implements Factory<AuthManager> {
  private final Provider<AuthApi> apiProvider;

  private final Provider<SessionStore> storeProvider;

  private AuthManager_Factory(Provider<AuthApi> apiProvider, Provider<SessionStore> storeProvider) {
    this.apiProvider = apiProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public AuthManager get() {
    return newInstance(apiProvider.get(), storeProvider.get());
  }

  public static AuthManager_Factory create(Provider<AuthApi> apiProvider,
      Provider<SessionStore> storeProvider) {
    return new AuthManager_Factory(apiProvider, storeProvider);
  }

  /**
   * Skips the providers, so a caller can build an AuthManager from ready objects. Each call
   * constructs a new one.
   */
  public static AuthManager newInstance(AuthApi api, SessionStore store) {
    return new AuthManager(api, store);
  }
}
