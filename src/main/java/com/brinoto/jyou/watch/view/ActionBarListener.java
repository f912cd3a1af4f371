/*
 * Callback pair that ActionBarClickListener calls for the action bar's two touch areas.
 */
package com.brinoto.jyou.watch.view;

public abstract interface ActionBarListener
{
  public abstract void onLeftClick();

  public abstract void onRightClick();
}
