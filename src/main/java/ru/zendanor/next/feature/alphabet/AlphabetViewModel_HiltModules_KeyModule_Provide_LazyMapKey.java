/*
 * Holds the lazy map key for KeyModule as AlphabetViewModel's full class name, plus a field typed
 * by that class.
 */
package ru.zendanor.next.feature.alphabet;

public final class AlphabetViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AlphabetViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zendanor.next.feature.alphabet.AlphabetViewModel";
}
