/*
 * Declares the single call through which a PlayerActivity receives its injected dependencies.
 */
package ru.zendanor.next.feature.player;

public interface PlayerActivity_GeneratedInjector {
  void injectPlayerActivity(PlayerActivity playerActivity);
}
