/*
 * Records the class name that keys LibraryViewModel's marker entry, with a typed static field
 * tying that name to the class.
 */
package ru.zendanor.next.feature.library;

public final class LibraryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Fully qualified name of the @LazyClassKey class.
   */
  @SuppressWarnings("unused")
  public static String lazyClassKeyName = "ru.zendanor.next.feature.library.LibraryViewModel";

  @SuppressWarnings("unused")
  static LibraryViewModel keepFieldType;
}
