/*
 * A long press on the heart display swaps from heartViewShow back to heartView. Returning false
 * reports the press as not consumed.
 */
package com.brinoto.jyou.watch.dashboard;

import android.view.View;

class StateHeartLongClickListener implements View.OnLongClickListener {

    final MyStateFragment fragment;

    StateHeartLongClickListener(MyStateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View view) {
        fragment.heartViewShow.setVisibility(View.GONE);
        fragment.heartView.setVisibility(View.VISIBLE);
        return false;
    }
}
