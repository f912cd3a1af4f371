/*
 * Supplies the first intro page by inflating its layout, and does nothing else.
 */
package com.brinoto.jyou.watch.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aceband.jyou.R;

public class IntroPageOne extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false leaves the attaching to the fragment manager, which places the returned view in
        // container.
        return inflater.inflate(R.layout.intro_page_one, container, false);
    }
}
