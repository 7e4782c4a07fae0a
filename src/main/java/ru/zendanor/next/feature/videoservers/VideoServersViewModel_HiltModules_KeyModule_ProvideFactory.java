/*
 * Wraps KeyModule.provide as a Boolean factory that always yields true. The single instance is
 * held in a lazily initialized holder.
 */
package ru.zendanor.next.feature.videoservers;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class VideoServersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VideoServersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VideoServersViewModel_HiltModules.KeyModule.provide();
  }

  // Created on first access to create; the JVM's class initialization runs only once, so later
  // calls reuse it.
  private static final class InstanceHolder {
    static final VideoServersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VideoServersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
