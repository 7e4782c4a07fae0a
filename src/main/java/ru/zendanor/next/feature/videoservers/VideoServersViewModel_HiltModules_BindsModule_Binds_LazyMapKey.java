/*
 * Holds the VideoServersViewModel class name used as the lazy key for the BindsModule map entry.
 */
package ru.zendanor.next.feature.videoservers;

public final class VideoServersViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static VideoServersViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zendanor.next.feature.videoservers.VideoServersViewModel";
}
