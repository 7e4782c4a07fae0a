/*
 * Holds KeyModule's lazy map key as DetailViewModel's full class name, plus a field typed by that
 * class.
 */
package ru.zendanor.next.feature.detail;

public final class DetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DetailViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zendanor.next.feature.detail.DetailViewModel";
}
