/*
 * Supplies KeyModule's true flag to Dagger. create() always returns the single instance held by
 * InstanceHolder, and get() boxes the value of provide(), which forwards to KeyModule.provide().
 */
package ru.zendanor.next.feature.catalog;

import dagger.internal.Factory;

public final class CatalogViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CatalogViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CatalogViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialised on first use, so the instance is built when create() is first
   * called.
   */
  private static final class InstanceHolder {
    static final CatalogViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CatalogViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
