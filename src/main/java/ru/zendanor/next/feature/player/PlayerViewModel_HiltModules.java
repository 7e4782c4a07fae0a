/*
 * Registers PlayerViewModel with Hilt's ViewModel support through two map entries keyed lazily by
 * the PlayerViewModel class: one holds the view model binding, the other a marker flag.
 */
package ru.zendanor.next.feature.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlayerViewModel_HiltModules {
  private PlayerViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PlayerViewModel.class)
    public abstract ViewModel binds(PlayerViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PlayerViewModel.class)
    public static boolean provide() {
      // The value carries no data; only the presence of an entry under this class key matters.
      return true;
    }
  }
}
