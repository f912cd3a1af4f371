/*
 * Forwards clicks on the action bar's commitTouch view to its listener's onLeftClick, and clicks
 * on its backTouch view to onRightClick.
 */
package com.brinoto.jyou.watch.view;

import android.view.View;

class ActionBarClickListener
  implements View.OnClickListener
{
  final MyActionBar actionBar;

  ActionBarClickListener(MyActionBar actionBar)
  {
    this.actionBar = actionBar;
  }

  public void onClick(View v)
  {
    // While no listener is set, every click is ignored, and a click from any other view does
    // nothing.
    if (this.actionBar.listener != null){
        if (v == this.actionBar.commitTouch) {
            this.actionBar.listener.onLeftClick();
        }else if (v == actionBar.backTouch) {
                this.actionBar.listener.onRightClick();
        }
    }
  }
}
