/*
 * Registers AboutViewModel with Hilt's ViewModel lookup. BindsModule maps the instance as a
 * ViewModel, and KeyModule maps a true flag, both keyed lazily by the same class.
 */
package ru.zendanor.next.feature.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AboutViewModel_HiltModules {
  private AboutViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AboutViewModel.class)
    public abstract ViewModel binds(AboutViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AboutViewModel.class)
    public static boolean provide() {
      // The constant true is only a presence marker for the class key.
      return true;
    }
  }
}
