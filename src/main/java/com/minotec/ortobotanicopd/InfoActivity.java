/*
 * Shows one Info record as a screen: a custom header bar carrying its title and search/home
 * buttons, then its sub-entries, sorted, each as a title plus HTML rendered in its own WebView.
 * newInstance packs the Info and a background flag into the fragment arguments. onCreateView
 * inflates the layout, reads those arguments into the shared view and info fields, then builds the
 * header and then the list. Both builders read view and info, so they must run only after
 * onCreateView has set them.
 */
package com.minotec.ortobotanicopd;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.model.CustomComparator2;
import com.minotec.ortobotanicopd.search.SearchFragment;
import com.minotec.ortobotanicopd.utilities.Info;
import com.minotec.ortobotanicopd.utilities.SubInfo;
import com.minotec.ortobotanicopd.utilities.Utilities;

import java.util.Collections;

public class InfoActivity extends Fragment {


    public static final String INFO = "INFO";

    private static final String BACKGROUND_ENABLED = "BACKGROUND_ENABLED";
    private Info info;
    View view;
    public TextView textViewActionBarTitle;
    public RelativeLayout fakeActionBarInfo;

    /**
     * The Info travels by serialization in the arguments bundle rather than a field, so the
     * fragment can be rebuilt by the system with the same data.
     */
    public static InfoActivity newInstance(Info inf, boolean isBackgroundEnabled) {

        InfoActivity infoActivity = new InfoActivity();
        Bundle args = new Bundle();
        args.putSerializable(INFO, inf);
        args.putBoolean(BACKGROUND_ENABLED, isBackgroundEnabled);
        infoActivity.setArguments(args);
        return infoActivity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.activity_info, container, false);


        Bundle args = getArguments();

        // Both builders below dereference info, so the arguments are expected to always carry an
        // Info.
        if (args != null) {

            info = (Info) args.getSerializable(INFO);

            Boolean isBackgroundEnabled;
            isBackgroundEnabled = args.getBoolean(BACKGROUND_ENABLED);


            // When the flag is false, the layout keeps the background it declares itself.
            if(isBackgroundEnabled == true)
            {
                view.setBackgroundResource(Utilities.getSfondoByStagione());
            }
        }




        setFakeActionBarInfo();


        setScrollViewElements();

        return view;

    }

    private void setFakeActionBarInfo()
    {

        fakeActionBarInfo = (RelativeLayout) view.findViewById(R.id.fakeActionBarInfo);

        // STILE
        ViewGroup.LayoutParams layoutParams = fakeActionBarInfo.getLayoutParams();
        // The existing params object is changed in place before the first layout pass, so the new
        // height applies without calling setLayoutParams.
        layoutParams.height = OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR;
        fakeActionBarInfo.setBackgroundColor(getResources().getColor(R.color.green_giardino_orto));



        textViewActionBarTitle = (TextView) view.findViewById(R.id.textViewActionBarTitle);

        // CENTRA NELLA FAKE ACTION BAR
        RelativeLayout.LayoutParams rlim = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlim.addRule(RelativeLayout.CENTER_IN_PARENT);
        textViewActionBarTitle.setLayoutParams(rlim);

        // STILE
        textViewActionBarTitle.setTextColor(getResources().getColor(R.color.white));
        textViewActionBarTitle.setTypeface(OrtoBotanicoApplication.dinengsc);
        textViewActionBarTitle.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);

        // toUpperCase uses the device's default locale.
        textViewActionBarTitle.setText(info.titolo.toUpperCase());





        ImageView actionBarCerca = (ImageView) view.findViewById(R.id.actionBarCerca);
        actionBarCerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SearchFragment.Companion.show(getActivity());

            }});

        // The home button depends on the host: a MenuActivity jumps its pager to the first page, a
        // DrawerMenuListener is told about the click, and any other host ignores it.
        ImageView actionBarHome = (ImageView) view.findViewById(R.id.actionBarHome);
        actionBarHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentActivity activity = getActivity();

                if (activity instanceof MenuActivity){

                    //VIEWPAGER PAGINA HOME
                    ((MenuActivity)activity).pager.setCurrentItem(0);
                }
                else if(activity instanceof DrawerMenuListener)
                {
                    ((DrawerMenuListener) activity).onDrawerIconClicked();
                }
            }});

    }

    private void setScrollViewElements()
    {

        LinearLayout linear_notify =  (LinearLayout) view.findViewById(R.id.layoutIntoNotifyScrollView);
        LayoutInflater inflater =  (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The sort works in place on the list inside info, so the entries are reordered each time
        // the view is built.
        Collections.sort(info.subinfo, new CustomComparator2());
        for (int i=0; i<info.subinfo.size(); i++) {

            final  SubInfo subinf = info.subinfo.get(i);
            // With a null parent, the root's layout attributes from form_info are not applied;
            // addView then gives the entry the LinearLayout's default params.
            View elementView = inflater.inflate(R.layout.form_info, null);

            // Entries are added in sorted order, so the list on screen follows the comparator.
            linear_notify.addView(elementView);




            final TextView nome = (TextView) elementView.findViewById(R.id.textViewTitolo);
            nome.setTextSize(OrtoBotanicoApplication.mTestoNomePercorso);
            nome.setTextColor(getResources().getColor(R.color.white));
            nome.setTypeface(OrtoBotanicoApplication.cuprum_regular);
            nome.setText(subinf.titolo);



            // Each sub-entry gets its own WebView, loaded with no base URL.
            WebView wv = (WebView)elementView.findViewById(R.id.wvDescrizione);
            // The HTML is given as it is, read as UTF-8, so "%" and "#" in it stay text.
            wv.loadDataWithBaseURL(null, subinf.descrizione, "text/html", "UTF-8", null);

        }



    }


}
