/*
 * Shows a full-screen dialog with a title, an icon and one OK button, and optionally a checkbox
 * whose state is saved to preferences. newInstance packs the three settings into the argument
 * Bundle and onCreateView reads them back, so instances should be made through newInstance rather
 * than the bare constructor. The OK button closes the dialog through onClick.
 */
package com.minotec.ortobotanicopd.utilities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minotec.ortobotanicopd.R;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;

public class AlertDialogFragment extends DialogFragment implements View.OnClickListener {

    View rootView;
    CheckBox checkboxDialogMap;

    /**
     * Arguments go in a Bundle so they survive the system recreating the fragment; these keys must
     * match the ones read in onCreateView.
     */
    public static AlertDialogFragment newInstance(String txtTitle, @DrawableRes int iconRes, boolean checkboxEnabled) {

        Bundle args = new Bundle();
        args.putString("txtTitle", txtTitle);
        args.putInt("iconRes", iconRes);
        args.putBoolean("checkboxEnabled", checkboxEnabled);

        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_alert_dialog, container, false);
        Button okBtn = (Button) rootView.findViewById(R.id.alertPositiveButton);
        TextView alertTitle = (TextView) rootView.findViewById(R.id.alertTitle);
        ImageView overlapImage = (ImageView) rootView.findViewById(R.id.overlapImage);
        View checkboxContainer = rootView.findViewById(R.id.alertCheckboxContainer);

        checkboxDialogMap = (CheckBox) rootView.findViewById(R.id.checkbox_dialog_map);
        // Each toggle is written at once through the application class, so the choice persists
        // without pressing OK.
        checkboxDialogMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                OrtoBotanicoApplication.setCheckDialogStateToPrefs(rootView.getContext(), isChecked);
            }
        });


        // Without arguments, the title, icon and checkbox visibility keep their layout defaults.
        Bundle args = getArguments();
        if (args != null) {
            alertTitle.setText(args.getString("txtTitle"));
            overlapImage.setImageResource(args.getInt("iconRes"));
            if (args.getBoolean("checkboxEnabled")) {
                checkboxContainer.setVisibility(View.VISIBLE);
            } else {
                checkboxContainer.setVisibility(View.GONE);
            }

        }
        okBtn.setOnClickListener(this);

        // The title bar is dropped and the window background made transparent, so only the
        // inflated layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((RelativeLayout) rootView.findViewById(R.id.alertMap)).setBackground(new ColorDrawable(Color.TRANSPARENT));
        // Stretches the dialog window to fill the screen instead of wrapping its content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        getDialog().dismiss();
    }
}
