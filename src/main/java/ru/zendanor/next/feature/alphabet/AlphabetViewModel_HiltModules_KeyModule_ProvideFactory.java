/*
 * Supplies KeyModule's true flag to Dagger. create() always returns the one shared instance kept
 * in InstanceHolder, and get() boxes the value of provide(), which just forwards to
 * KeyModule.provide().
 */
package ru.zendanor.next.feature.alphabet;

import dagger.internal.Factory;

public final class AlphabetViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AlphabetViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AlphabetViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialised on first access, so the single instance is made on the first
   * create() call.
   */
  private static final class InstanceHolder {
    static final AlphabetViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AlphabetViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
