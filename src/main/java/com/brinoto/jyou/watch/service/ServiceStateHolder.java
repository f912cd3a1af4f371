/*
 * Pairs an enabled flag, true by default, with a WatchService reference.
 */
package com.brinoto.jyou.watch.service;

public class ServiceStateHolder {
  boolean enabled = true;

  private WatchService watchService;

  public ServiceStateHolder(WatchService watchService) {
    this.watchService = watchService;
  }
}
