/*
 * Registers AlphabetViewModel with Dagger under a lazy class key. BindsModule puts the view model
 * into a map of ViewModel bindings, and KeyModule puts a true flag into a second map under the
 * same key.
 */
package ru.zendanor.next.feature.alphabet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AlphabetViewModel_HiltModules {
  /**
   * The private constructor means this outer class only groups the two modules and is never
   * instantiated.
   */
  private AlphabetViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @HiltViewModelMap
    @IntoMap
    @LazyClassKey(AlphabetViewModel.class)
    public abstract ViewModel binds(AlphabetViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @HiltViewModelMap.KeySet
    @IntoMap
    @LazyClassKey(AlphabetViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
