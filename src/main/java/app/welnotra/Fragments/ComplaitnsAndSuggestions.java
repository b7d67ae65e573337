/*
 * Menu screen with two text views that act as buttons. One opens SendSuggestions with
 * "fromSuggestions" set to true in its bundle; the other opens PreviousSuggestions with no
 * arguments. The fragment is its own click listener, and onClick picks the target by comparing the
 * clicked view against the two fields.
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

public class ComplaitnsAndSuggestions extends Fragment implements View.OnClickListener {

    View rootView ;

    CustomTextView tvRequestsuggestions , tvPrevioussuggestions ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_suggestions, container, false);
        initializeDesign();
        return rootView;
    }

    private void initializeDesign(){
        tvRequestsuggestions = (CustomTextView) rootView.findViewById(R.id.tv_suggestion) ;
        tvPrevioussuggestions= (CustomTextView) rootView.findViewById(R.id.tv_suggestion_pervios_suggestions) ;


        tvRequestsuggestions.setOnClickListener(this);
        tvPrevioussuggestions.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The identity comparison works because initializeDesign registers this listener only on
        // these two views; a click on any other view matches neither branch.
        if(v == tvRequestsuggestions){
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromSuggestions",true);
            MyTools.replaceFragmentStack(getActivity(),new SendSuggestions(),bundle,R.id.frame_container);

        }else if(v == tvPrevioussuggestions){
            MyTools.replaceFragmentStack(getActivity(),new PreviousSuggestions(),null,R.id.frame_container);
        }
    }
}
