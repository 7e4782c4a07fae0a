/*
 * Exposes KeyModule's constant true as a Boolean factory. One shared factory instance is returned
 * by create.
 */
package ru.zendanor.next.feature.tv;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TvChannelViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  // The Boolean is boxed from provide, so it is true on every call.
  @Override
  public Boolean get() {
    return provide();
  }

  public static TvChannelViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TvChannelViewModel_HiltModules.KeyModule.provide();
  }

  // The JVM initializes this holder class only on the first create call and only once, so every
  // caller receives the same INSTANCE.
  private static final class InstanceHolder {
    static final TvChannelViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TvChannelViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
