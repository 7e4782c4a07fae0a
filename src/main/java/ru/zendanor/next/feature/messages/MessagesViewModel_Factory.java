/*
 * Builds MessagesViewModel instances from a single ImportantMessageManager provider. create stores
 * the provider, and each get resolves it and passes the result to newInstance, which calls the
 * constructor.
 */
package ru.zendanor.next.feature.messages;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zendanor.next.core.messages.ImportantMessageManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MessagesViewModel_Factory implements Factory<MessagesViewModel> {
  private final Provider<ImportantMessageManager> managerProvider;

  private MessagesViewModel_Factory(Provider<ImportantMessageManager> managerProvider) {
    this.managerProvider = managerProvider;
  }

  @Override
  public MessagesViewModel get() {
    // Resolves the provider on every call, so each call yields a new view model.
    return newInstance(managerProvider.get());
  }

  public static MessagesViewModel_Factory create(
      Provider<ImportantMessageManager> managerProvider) {
    return new MessagesViewModel_Factory(managerProvider);
  }

  public static MessagesViewModel newInstance(ImportantMessageManager manager) {
    return new MessagesViewModel(manager);
  }
}
