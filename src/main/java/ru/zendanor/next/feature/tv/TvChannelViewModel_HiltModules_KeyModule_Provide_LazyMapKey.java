/*
 * Holds the TvChannelViewModel class name as the string key for the KeyModule map entry.
 */
package ru.zendanor.next.feature.tv;

public final class TvChannelViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TvChannelViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zendanor.next.feature.tv.TvChannelViewModel";
}
