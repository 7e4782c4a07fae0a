/*
 * Keeps the TvViewModel class name string as the lazy key for the KeyModule entry.
 */
package ru.zendanor.next.feature.tv;

public final class TvViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TvViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zendanor.next.feature.tv.TvViewModel";
}
