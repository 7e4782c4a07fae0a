/*
 * Records the class name that keys PlayerViewModel's marker entry, with a typed static field tying
 * that name to the class.
 */
package ru.zendanor.next.feature.player;

public final class PlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Fully qualified name of the @LazyClassKey class.
   */
  @SuppressWarnings("unused")
  public static String lazyClassKeyName = "ru.zendanor.next.feature.player.PlayerViewModel";

  @SuppressWarnings("unused")
  static PlayerViewModel keepFieldType;
}
