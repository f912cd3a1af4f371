/*
 * Shows a single screen whose button leaves the current activity for MainChooseActivity.
 * onCreateView inflates the layout and registers the fragment itself as the button's click
 * listener.
 */
package com.brinoto.jyou.watch.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.MainChooseActivity;

public class GotoChooseFragment extends Fragment implements View.OnClickListener{

    private ImageView gotoButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fourth_fragment, container,false);
        gotoButton = (ImageView)view.findViewById(R.id.goto_btn);
        gotoButton.setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.goto_btn:
            Intent newIntent = new Intent();
            // If a MainChooseActivity is already in the task, it is moved to the front instead of
            // a new one being stacked.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            newIntent.setClass(getActivity(), MainChooseActivity.class);
            startActivity(newIntent);
            // Finishing the host after starting the next activity removes it from the back stack,
            // so Back does not return here. This needs the fragment to be attached.
            getActivity().finish();
            break;
        }
    }
}
