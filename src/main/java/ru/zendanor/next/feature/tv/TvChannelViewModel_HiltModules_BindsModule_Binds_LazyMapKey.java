/*
 * Holds the TvChannelViewModel class name as a string key for the BindsModule map entry.
 */
package ru.zendanor.next.feature.tv;

public final class TvChannelViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TvChannelViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zendanor.next.feature.tv.TvChannelViewModel";
}
