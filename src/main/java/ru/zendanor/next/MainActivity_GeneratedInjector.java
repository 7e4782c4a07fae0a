/*
 * Declares the single hook through which a MainActivity gets injected.
 */
package ru.zendanor.next;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
