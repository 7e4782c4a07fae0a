/*
 * Supplies SearchViewModel's fully qualified name as the string for its lazily keyed boolean map
 * entry.
 */
package ru.zendanor.next.feature.search;

public final class SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SearchViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zendanor.next.feature.search.SearchViewModel";
}
