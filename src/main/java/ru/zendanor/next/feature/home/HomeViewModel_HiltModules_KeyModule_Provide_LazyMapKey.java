/*
 * Records the class name that keys HomeViewModel's marker entry, with a typed static field tying
 * that name to the class.
 */
package ru.zendanor.next.feature.home;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Fully qualified name of the @LazyClassKey class.
   */
  @SuppressWarnings("unused")
  public static String lazyClassKeyName = "ru.zendanor.next.feature.home.HomeViewModel";

  @SuppressWarnings("unused")
  static HomeViewModel keepFieldType;
}
