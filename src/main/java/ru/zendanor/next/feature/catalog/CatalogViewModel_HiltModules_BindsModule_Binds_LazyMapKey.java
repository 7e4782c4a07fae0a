/*
 * Holds BindsModule's lazy map key as CatalogViewModel's full class name, plus a field typed by
 * that class.
 */
package ru.zendanor.next.feature.catalog;

public final class CatalogViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static CatalogViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zendanor.next.feature.catalog.CatalogViewModel";
}
