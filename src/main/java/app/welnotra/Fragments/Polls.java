/*
 * Shows two tappable texts on the poll screen, and onClick sends each one to a screen in
 * frame_container through MyTools.replaceFragmentStack.
 */
package app.welnotra.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;

public class Polls extends Fragment implements View.OnClickListener {
    View rootView;
    CustomTextView tvRequestPoll, tvPreviousPolls;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_poll, container, false);
        initializeDesign();
        return rootView;
    }

    private void initializeDesign() {
        tvRequestPoll = (CustomTextView) rootView.findViewById(R.id.tv_poll);
        tvPreviousPolls = (CustomTextView) rootView.findViewById(R.id.tv_poll_pervious_polls);

        // The fragment itself is the listener for both views, so onClick has to tell them apart.
        tvRequestPoll.setOnClickListener(this);
        tvPreviousPolls.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the fields found in initializeDesign. Both branches
        // open PreviousPolls.
        if (v == tvRequestPoll) {
            MyTools.replaceFragmentStack(getActivity(), new PreviousPolls(), null, R.id.frame_container);
        } else if (v == tvPreviousPolls) {
            MyTools.replaceFragmentStack(getActivity(), new PreviousPolls(), null, R.id.frame_container);
        }
    }
}
