/*
 * Names AuthViewModel by its full class name, the lazy key for BindsModule.
 */
package ru.zendanor.next.feature.auth;

public final class AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AuthViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zendanor.next.feature.auth.AuthViewModel";
}
