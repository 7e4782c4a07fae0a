/*
 * Supplies UpdateViewModel's fully qualified name as the string for its lazily keyed ViewModel map
 * binding.
 */
package ru.zendanor.next.feature.settings;

public final class UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static UpdateViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zendanor.next.feature.settings.UpdateViewModel";
}
