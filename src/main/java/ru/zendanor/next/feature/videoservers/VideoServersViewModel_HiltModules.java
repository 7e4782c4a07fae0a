/*
 * Registers VideoServersViewModel in class-keyed maps. BindsModule maps the class to the instance
 * upcast to ViewModel, and KeyModule maps the same class to the constant true.
 */
package ru.zendanor.next.feature.videoservers;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VideoServersViewModel_HiltModules {
  private VideoServersViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds adds no code of its own: the map value is the injected VideoServersViewModel itself.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @LazyClassKey(VideoServersViewModel.class)
    public abstract ViewModel binds(VideoServersViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @HiltViewModelMap.KeySet
    @IntoMap
    @LazyClassKey(VideoServersViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
