/*
 * Registers TvChannelViewModel in two maps keyed by class. BindsModule maps the class to the
 * injected instance, typed as ViewModel. KeyModule maps the same class to true, marking it as a
 * known key.
 */
package ru.zendanor.next.feature.tv;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TvChannelViewModel_HiltModules {
  private TvChannelViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The view model is bound as its ViewModel supertype, so the map's value type is ViewModel for
     * every entry.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @LazyClassKey(TvChannelViewModel.class)
    public abstract ViewModel binds(TvChannelViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @HiltViewModelMap.KeySet
    @IntoMap
    @LazyClassKey(TvChannelViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
