/*
 * Records the class name that keys MessagesViewModel's marker entry, with a typed static field
 * tying that name to its class.
 */
package ru.zendanor.next.feature.messages;

public final class MessagesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Fully qualified name of the @LazyClassKey class.
   */
  @SuppressWarnings("unused")
  public static String lazyClassKeyName = "ru.zendanor.next.feature.messages.MessagesViewModel";

  @SuppressWarnings("unused")
  static MessagesViewModel keepFieldType;
}
