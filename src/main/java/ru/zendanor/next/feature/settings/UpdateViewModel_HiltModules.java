/*
 * Registers UpdateViewModel with Hilt's ViewModel lookup. BindsModule maps the instance as a
 * ViewModel, and KeyModule maps a true flag, both under one lazy class key.
 */
package ru.zendanor.next.feature.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class UpdateViewModel_HiltModules {
  private UpdateViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(UpdateViewModel.class)
    public abstract ViewModel binds(UpdateViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(UpdateViewModel.class)
    public static boolean provide() {
      // The constant true only records that the class key is present.
      return true;
    }
  }
}
