/*
 * Holds the lazy map key for BindsModule as AlphabetViewModel's full class name, alongside a field
 * typed by that class.
 */
package ru.zendanor.next.feature.alphabet;

public final class AlphabetViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AlphabetViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zendanor.next.feature.alphabet.AlphabetViewModel";
}
