/*
 * Supplies AboutViewModel's fully qualified name as the string for its lazily keyed ViewModel map
 * binding.
 */
package ru.zendanor.next.feature.settings;

public final class AboutViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AboutViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zendanor.next.feature.settings.AboutViewModel";
}
