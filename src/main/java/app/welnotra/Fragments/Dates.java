/*
 * Menu screen with two text views that act as buttons. The first opens OrderDate with "fromDates"
 * set to true in its bundle; the second opens PreviousDates with no arguments. Both pass
 * R.id.frame_container to MyTools.replaceFragmentStack as the container.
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

public class Dates extends Fragment implements View.OnClickListener {

    View rootView ;

   CustomTextView tvRequestDate , tvPreviousdates ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_dates, container, false);
        initializeDesign();
        return rootView;
    }

   private void initializeDesign(){
       tvRequestDate = (CustomTextView) rootView.findViewById(R.id.tv_order_dates) ;
       tvPreviousdates= (CustomTextView) rootView.findViewById(R.id.tv_order_dates_pervios_dates) ;


       tvRequestDate.setOnClickListener(this);
       tvPreviousdates.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initializeDesign; a click on any
        // other view falls through both branches and does nothing.
        if(v == tvRequestDate){
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromDates",true);
            MyTools.replaceFragmentStack(getActivity(),new OrderDate(),bundle,R.id.frame_container);

        }else if(v == tvPreviousdates){
            MyTools.replaceFragmentStack(getActivity(),new PreviousDates(),null,R.id.frame_container);
        }
    }
}
