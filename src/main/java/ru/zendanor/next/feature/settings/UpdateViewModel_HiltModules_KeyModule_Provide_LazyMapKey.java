/*
 * Supplies UpdateViewModel's fully qualified name as the string for its lazily keyed boolean map
 * entry.
 */
package ru.zendanor.next.feature.settings;

public final class UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static UpdateViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zendanor.next.feature.settings.UpdateViewModel";
}
