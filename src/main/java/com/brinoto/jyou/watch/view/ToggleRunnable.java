/*
 * Drives a SwitchButton animation: each run advances one step and re-queues itself through
 * DelayedPoster until animating turns false.
 */
package com.brinoto.jyou.watch.view;

final class ToggleRunnable
  implements Runnable
{
  final SwitchButton button;
  
  ToggleRunnable(SwitchButton switchButton)
  {
    this.button = switchButton;
  }
  
  public void run()
  {
    if (button.animating)
    {
      button.animateStep();
      DelayedPoster.post(this);
    }
  }
}
