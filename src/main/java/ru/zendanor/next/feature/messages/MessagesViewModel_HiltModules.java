/*
 * Registers MessagesViewModel with Hilt's ViewModel support through two map entries keyed lazily
 * by the MessagesViewModel class: one holds the view model binding, the other a marker flag.
 */
package ru.zendanor.next.feature.messages;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MessagesViewModel_HiltModules {
  private MessagesViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @HiltViewModelMap
    @IntoMap
    @LazyClassKey(MessagesViewModel.class)
    public abstract ViewModel binds(MessagesViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @HiltViewModelMap.KeySet
    @IntoMap
    @LazyClassKey(MessagesViewModel.class)
    public static boolean provide() {
      // The value carries no data; only the presence of an entry under this class key matters.
      return true;
    }
  }
}
