/*
 * Callback for a WheelView whose value changed from oldValue to newValue.
 */
package com.brinoto.jyou.watch.utils;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
