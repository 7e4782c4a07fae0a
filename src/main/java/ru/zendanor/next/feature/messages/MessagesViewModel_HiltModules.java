/*
 * Registers MessagesViewModel with Hilt's ViewModel support through two map entries keyed lazily
 * by the MessagesViewModel class: one holds the view model binding, the other a marker flag.
 */
package ru.zendanor.next.feature.messages;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MessagesViewModel_HiltModules {
  private MessagesViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MessagesViewModel.class)
    public abstract ViewModel binds(MessagesViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MessagesViewModel.class)
    public static boolean provide() {
      // The value carries no data; only the presence of an entry under this class key matters.
      return true;
    }
  }
}
