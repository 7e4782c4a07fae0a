/*
 * Fills PlayerActivity's injected field after the activity already exists. create stores an
 * ImportantMessageManager provider; injectMembers resolves it and assigns the result through
 * injectImportantMessageManager.
 */
package ru.zendanor.next.feature.player;

import dagger.MembersInjector;
import dagger.internal.Provider;

import ru.zendanor.next.core.messages.ImportantMessageManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PlayerActivity_MembersInjector implements MembersInjector<PlayerActivity> {
  private final Provider<ImportantMessageManager> importantMessageManagerProvider;

  private PlayerActivity_MembersInjector(
      Provider<ImportantMessageManager> importantMessageManagerProvider) {
    this.importantMessageManagerProvider = importantMessageManagerProvider;
  }

  @Override
  public void injectMembers(PlayerActivity instance) {
    // The provider is resolved at injection time, not when the injector is created.
    injectImportantMessageManager(instance, importantMessageManagerProvider.get());
  }

  public static MembersInjector<PlayerActivity> create(
      Provider<ImportantMessageManager> importantMessageManagerProvider) {
    return new PlayerActivity_MembersInjector(importantMessageManagerProvider);
  }

  // Static, so a caller can inject without an injector instance. Direct assignment needs
  // importantMessageManager to be visible from this package, and a repeated injection overwrites
  // the earlier value.
  public static void injectImportantMessageManager(PlayerActivity instance,
      ImportantMessageManager importantMessageManager) {
    instance.importantMessageManager = importantMessageManager;
  }
}
