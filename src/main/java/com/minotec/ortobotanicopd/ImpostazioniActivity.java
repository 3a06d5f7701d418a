/*
 * Settings screen implemented as a support Fragment. It styles and wires a custom action bar, then
 * binds toggles for beacon notifications, interface language, text size and a developer API flag
 * to preferences stored through OrtoBotanicoApplication. Each toggle is set from its stored
 * preference before it gets a listener, so restoring the state does not trigger a save or a
 * restart. A language change relaunches the package's launch activity, while text-size and
 * developer changes go through restartApp, which starts SplashActivity and ends the process. The
 * listeners use mActivity, captured in onAttach, to reach the package manager and to start
 * services and activities.
 */
package com.minotec.ortobotanicopd;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.ibeacon.IBeaconService;
import com.minotec.ortobotanicopd.search.SearchFragment;
import com.minotec.ortobotanicopd.utilities.Utilities;

/*
Classe di gestione e visualizzazione dei pannelli di impostazioni
 */

public class ImpostazioniActivity extends Fragment {
    /**
     * Argument key that newInstance writes and onCreateView reads to decide whether to paint a
     * background.
     */
    private static final String BACKGROUND_ENABLED = "BACKGROUND_ENABLED";

    /**
     * Passing the flag through setArguments rather than a field lets it survive fragment
     * recreation, because the framework restores arguments along with the fragment.
     */
    public static ImpostazioniActivity newInstance(boolean setBackground) {
        ImpostazioniActivity fragment = new ImpostazioniActivity();
        Bundle args = new Bundle();
        args.putBoolean(BACKGROUND_ENABLED, setBackground);
        fragment.setArguments(args);
        return fragment;
    }

    private View view;
    public RelativeLayout fakeActionBarImpostazioni;
    public TextView textViewActionBarTitle;
    /**
     * Host activity stored in onAttach; the toggle listeners use it to query the package manager
     * and start services or activities.
     */
    private Activity mActivity;


    /**
     * Maps the stored size name to a text style: SMALL gives FontSizeSmall, BIG gives
     * FontSizeLarge, and NORMAL, null or any other string give FontSizeMedium.
     */
    public int getSizeStyle() {
        int themeLevel = R.style.FontSizeMedium;
        String mSize = OrtoBotanicoApplication.getSizeFromPrefs(getContext());
        Log.v("MySize", String.valueOf(mSize));
        if (mSize != null) {
            if (mSize.equals(OrtoBotanicoApplication.Size.SMALL.name()))
                themeLevel = R.style.FontSizeSmall;
            else if (mSize.equals(OrtoBotanicoApplication.Size.NORMAL.name()))
                themeLevel = R.style.FontSizeMedium;
            else {
                if (mSize.equals(OrtoBotanicoApplication.Size.BIG.name()))
                    themeLevel = R.style.FontSizeLarge;
                else
                    themeLevel = R.style.FontSizeMedium;
            }
        } else
            themeLevel = R.style.FontSizeMedium;
        return themeLevel;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_impostazioni, container, false);
        Bundle args = getArguments();
        if(args != null){
            // getBoolean yields false when the key is absent, so only a fragment built with
            // newInstance(true) gets the background.
            Boolean setBackground = args.getBoolean(BACKGROUND_ENABLED);
            if(setBackground == Boolean.TRUE){
                // Utilities supplies a drawable resource id, which becomes the root view's
                // background.
                view.setBackgroundResource(Utilities.getSfondoByStagione());
            }
        }
        setFakeActionBarImpostazioni();

        ImageView iv=(ImageView)view.findViewById(R.id.imageViewSfondo);
        setViewElements();
        return view;

    }

// Actions per il fake action bar
    private void setFakeActionBarImpostazioni() {
        Context themedContext = getActivity();
        // Applies the style picked by getSizeStyle to the hosting activity's context.
        int theme =getSizeStyle();
        themedContext.setTheme(theme);
        fakeActionBarImpostazioni=(RelativeLayout)view.findViewById(R.id.fakeActionBarImpostazioni);
        LayoutParams mActionBarParams=fakeActionBarImpostazioni.getLayoutParams();
        // Edits the existing LayoutParams in place; the new height applies at the view's first
        // layout pass.
        mActionBarParams.height=OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR;
        fakeActionBarImpostazioni.setBackgroundColor(getResources().getColor(R.color.green_giardino_orto));

        textViewActionBarTitle=(TextView)view.findViewById(R.id.textViewActionBarTitle);

        // New params centre the title in the bar and replace whatever the layout declared.
        RelativeLayout.LayoutParams textViewLayoutParams= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textViewActionBarTitle.setLayoutParams(textViewLayoutParams);
        textViewActionBarTitle.setTextColor(getResources().getColor(R.color.white));
        textViewActionBarTitle.setTypeface(OrtoBotanicoApplication.dinengsc);
        textViewActionBarTitle.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);
        textViewActionBarTitle.setText(getResources().getString(R.string.impostazioni).toUpperCase());

        ImageView mActionBarCerca=(ImageView) view.findViewById(R.id.actionBarCerca);
        mActionBarCerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search UI through SearchFragment's companion helper, passing the host
                // activity.
                SearchFragment.Companion.show(getActivity());
            }
        });


        ImageView mActionBarReturnToMenu=(ImageView) view.findViewById(R.id.actionBarReturnToMenu);
        mActionBarReturnToMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // Inside MenuActivity, returning to the menu means showing page 0 of its pager.
                // Any other host that implements DrawerMenuListener is told the drawer icon was
                // tapped. Other hosts get no response.
                if(activity instanceof MenuActivity) {
                    MenuActivity menuActivity = (MenuActivity) activity;
                    menuActivity.pager.setCurrentItem(0);
                } else if(activity instanceof DrawerMenuListener)
                    ((DrawerMenuListener) activity).onDrawerIconClicked();
            }
        });
    }


    private void setViewElements() {
        //Notifiche iBeacon
        TextView textViewNotificheBeacon=(TextView)view.findViewById(R.id.textViewNotificheBeacon);
        textViewNotificheBeacon.setTextSize(OrtoBotanicoApplication.mTestoNomePercorso);
        textViewNotificheBeacon.setTextColor(getResources().getColor(R.color.white));
        textViewNotificheBeacon.setTypeface(OrtoBotanicoApplication.cuprum_regular);
        textViewNotificheBeacon.setText(getResources().getString(R.string.notifiche_ibeacon));


        TextView textViewNotificheBeaconValue=(TextView)view.findViewById(R.id.textViewNotificheBeaconValue);
        textViewNotificheBeaconValue.setTextSize(OrtoBotanicoApplication.mVeryBigTextSize);
        textViewNotificheBeaconValue.setTextColor(getResources().getColor(R.color.black));
        textViewNotificheBeaconValue.setText(getResources().getString(R.string.notifiche_ibeacon_value));
        textViewNotificheBeaconValue.setTypeface(OrtoBotanicoApplication.cuprum_bold);

        final ToggleButton checkBoxNotificheBeacon=(ToggleButton)view.findViewById(R.id.checkBoxNotificheBeacon);
        // Checked from the stored preference before the listener is attached, so this initial
        // setChecked saves nothing.
        checkBoxNotificheBeacon.setChecked(OrtoBotanicoApplication.getNotificheFromPrefs(getActivity()));
        checkBoxNotificheBeacon.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button , boolean result) {
                OrtoBotanicoApplication.setNotificheToPrefs(checkBoxNotificheBeacon.getContext(),result);
                // Turning notifications on starts IBeaconService only if the device reports the
                // BLE feature and a Bluetooth adapter exists and is enabled. Turning them off only
                // writes the preference.
                if (result && OrtoBotanicoApplication.getNotificheFromPrefs(mActivity)) {
                    boolean bleSupported = mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // getDefaultAdapter returns null on devices without Bluetooth, hence the null
                    // check before isEnabled.
                    boolean bluetoothEnabled = (bluetoothAdapter != null && bluetoothAdapter.isEnabled());
                    if (bleSupported && bluetoothEnabled) {
                        Intent intent = new Intent(mActivity, IBeaconService.class);
                        mActivity.startService(intent);
                    }
                }
            }
        });

        //Dimensione testo
        TextView textViewNotificheLingua0=(TextView)view.findViewById(R.id.textViewNotificheSize);
        textViewNotificheLingua0.setTextSize(OrtoBotanicoApplication.mTestoNomePercorso);
        textViewNotificheLingua0.setTextColor(getResources().getColor(R.color.white));
        textViewNotificheLingua0.setText(R.string.font_size);
        textViewNotificheLingua0.setTypeface(OrtoBotanicoApplication.cuprum_regular);

        //Seleziona lingua
        TextView textViewNotificheLingua1=(TextView)view.findViewById(R.id.textViewNotificheLingua);
        textViewNotificheLingua1.setTextSize(OrtoBotanicoApplication.mTestoNomePercorso);
        textViewNotificheLingua1.setTextColor(getResources().getColor(R.color.white));
        textViewNotificheLingua1.setText(getResources().getString(R.string.notifiche_lingua));
        textViewNotificheLingua1.setTypeface(OrtoBotanicoApplication.cuprum_regular);

        TextView textViewNotificheLingua2 = (TextView) view.findViewById(R.id.textViewNotificheLinguaValue);
        textViewNotificheLingua2.setTextSize(OrtoBotanicoApplication.mVeryBigTextSize);
        textViewNotificheLingua2.setTextColor(getResources().getColor(R.color.black));
        textViewNotificheLingua2.setText(getResources().getString(R.string.notifiche_lingua_value));
        textViewNotificheLingua2.setTypeface(OrtoBotanicoApplication.cuprum_bold);

        final ToggleButton checkBoxNotificheLingua=(ToggleButton)view.findViewById(R.id.checkBoxNotificheLingua);
        // A true preference means Italian and false means English, as the currentLanguage
        // assignment below shows.
        checkBoxNotificheLingua.setChecked(OrtoBotanicoApplication.getLinguaFromPrefs(getActivity()));

        final ToggleButton checkBoxNotificheLinguaBis=(ToggleButton)view.findViewById(R.id.checkBoxNotificheLinguaBis);
        checkBoxNotificheLingua.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean result) {
                OrtoBotanicoApplication.setLinguaToPrefs(checkBoxNotificheBeacon.getContext(),result);
                // setChecked fires the other toggle's listener whenever its state changes.
                // Checking this toggle unchecks the English one, whose handler stores !false =
                // true, which is the same value. That handler then calls setChecked(true) on this
                // toggle, which is already true, so the chain stops there.
                checkBoxNotificheLinguaBis.setChecked(!result);
                OrtoBotanicoApplication.currentLanguage = result ? "it" : "en";

                // The launch intent of the app's own package with FLAG_ACTIVITY_CLEAR_TOP closes
                // the activities above an existing instance of the launch activity, so the
                // interface is rebuilt in the chosen language.
                Intent mStartActivity = mActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(mActivity.getBaseContext().getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(mStartActivity);

            }
        });

        //Seleziona lingua inglese
        TextView textViewNotificheLingua2bis = (TextView) view.findViewById(R.id.textViewNotificheLinguaValueBis);
        textViewNotificheLingua2bis.setTextSize(OrtoBotanicoApplication.mVeryBigTextSize);
        textViewNotificheLingua2bis.setTextColor(getResources().getColor(R.color.black));
        textViewNotificheLingua2bis.setText(getResources().getString(R.string.notifiche_lingua_valuebis));
        textViewNotificheLingua2bis.setTypeface(OrtoBotanicoApplication.cuprum_bold);

        // Always starts opposite to the Italian toggle; it is set before its own listener exists,
        // so this sets off no relaunch.
        checkBoxNotificheLinguaBis.setChecked(!OrtoBotanicoApplication.getLinguaFromPrefs(getActivity()));
        checkBoxNotificheLinguaBis.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean result) {
                //Save values to Prefs
                OrtoBotanicoApplication.setLinguaToPrefs(checkBoxNotificheBeacon.getContext(), !result);
                //Uncheck the other check box
                checkBoxNotificheLingua.setChecked(!result);
                OrtoBotanicoApplication.currentLanguage = result ? "en" : "it";
                Intent mStartActivity = mActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(mActivity.getBaseContext().getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(mStartActivity);
            }
        });
        //Avviso cambio lingua
        TextView textViewNotificheLingua3=(TextView)view.findViewById(R.id.textViewNotificheLinguaAlert);
        textViewNotificheLingua3.setTextSize(OrtoBotanicoApplication.mNormalTextSize);
        textViewNotificheLingua3.setTextColor(getResources().getColor(R.color.black));
        textViewNotificheLingua3.setText(getResources().getString(R.string.notifiche_lingua_alert));
        textViewNotificheLingua3.setTypeface(OrtoBotanicoApplication.cuprum_regular);


        //Size
        final ToggleButton checkBoxNotificheSizePiccolo=(ToggleButton)view.findViewById(R.id.checkBoxNotificheSizePiccolo);
        final ToggleButton checkBoxNotificheSizeNormal=(ToggleButton)view.findViewById(R.id.checkBoxNotificheSizeNormal);
        final ToggleButton checkBoxNotificheSizeGrande=(ToggleButton)view.findViewById(R.id.checkBoxNotificheSizeGrande);

        // Exactly one size toggle starts checked. A null or unrecognised stored name falls back to
        // the normal toggle.
        if(OrtoBotanicoApplication.getSizeFromPrefs(getContext())!=null) {
            if (OrtoBotanicoApplication.getSizeFromPrefs(getContext()).equals(OrtoBotanicoApplication.Size.SMALL.name()))
                checkBoxNotificheSizePiccolo.setChecked(true);
            else {
                if (OrtoBotanicoApplication.getSizeFromPrefs(getContext()).equals(OrtoBotanicoApplication.Size.NORMAL.name()))
                    checkBoxNotificheSizeNormal.setChecked(true);
                else {
                    if (OrtoBotanicoApplication.getSizeFromPrefs(getContext()).equals(OrtoBotanicoApplication.Size.BIG.name()))
                        checkBoxNotificheSizeGrande.setChecked(true);
                    else
                        checkBoxNotificheSizeNormal.setChecked(true);
                }
            }
        }else {
            checkBoxNotificheSizeNormal.setChecked(true);
        }

        // These use click listeners, not checked-change listeners, so the setChecked calls above
        // and the cross-unchecking here cannot re-enter them. By the time onClick runs, the
        // ToggleButton has already toggled its own state.
        checkBoxNotificheSizePiccolo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                OrtoBotanicoApplication.setSizeToPrefs(getContext(), OrtoBotanicoApplication.Size.SMALL.name());
                String newSize=OrtoBotanicoApplication.getSizeFromPrefs(getContext());
                Log.v("newSize",newSize);
                    checkBoxNotificheSizeNormal.setChecked(false);
                    checkBoxNotificheSizeGrande.setChecked(false);
               restartApp();
            }
        });
        checkBoxNotificheSizeNormal.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                OrtoBotanicoApplication.setSizeToPrefs(getContext(), OrtoBotanicoApplication.Size.NORMAL.name());
                String newSize=OrtoBotanicoApplication.getSizeFromPrefs(getContext());
                Log.v("newSize",newSize);
                checkBoxNotificheSizePiccolo.setChecked(false);
                checkBoxNotificheSizeGrande.setChecked(false);
                restartApp();
            }
        });
        checkBoxNotificheSizeGrande.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                OrtoBotanicoApplication.setSizeToPrefs(getContext(), OrtoBotanicoApplication.Size.BIG.name());
                String newSize=OrtoBotanicoApplication.getSizeFromPrefs(getContext());
                Log.v("newSize",newSize);
                checkBoxNotificheSizePiccolo.setChecked(false);
                checkBoxNotificheSizeNormal.setChecked(false);
                restartApp();
            }
        });
        TextView textViewTestopiccolo=(TextView)view.findViewById(R.id.textViewTestopiccolo);
        textViewTestopiccolo.setTextSize(OrtoBotanicoApplication.mNormalTextSize);
        textViewTestopiccolo.setTextColor(getResources().getColor(R.color.black));
        textViewTestopiccolo.setText(getString(R.string.small_font_text));
        textViewTestopiccolo.setTypeface(OrtoBotanicoApplication.cuprum_regular);

        TextView textViewTestoNormale=(TextView)view.findViewById(R.id.textViewTestoNormale);
        textViewTestoNormale.setTextSize(OrtoBotanicoApplication.mBigTextSize);
        textViewTestoNormale.setTextColor(getResources().getColor(R.color.black));
        textViewTestoNormale.setText(getString(R.string.normal_font_text));
        textViewTestoNormale.setTypeface(OrtoBotanicoApplication.cuprum_regular);
        TextView textViewTestoGrande=(TextView)view.findViewById(R.id.textViewTestoGrande);
        textViewTestoGrande.setTextSize(OrtoBotanicoApplication.mVeryBigTextSize);
        textViewTestoGrande.setTextColor(getResources().getColor(R.color.black));
        textViewTestoGrande.setText(getString(R.string.big_font_text));
        textViewTestoGrande.setTypeface(OrtoBotanicoApplication.cuprum_regular);

        LinearLayout layoutDev=(LinearLayout)view.findViewById(R.id.layoutDev);
        final ToggleButton toogleDev=(ToggleButton)view.findViewById(R.id.toogleDev);
        // Read before the listener is attached, so restoring the stored value causes no restart.
        if (OrtoBotanicoApplication.getDevAPIFromPrefs(getContext())) {
            toogleDev.setChecked(true);
        } else {
            toogleDev.setChecked(false);
        }
        // Every change is saved and then applied with a full restart.
        toogleDev.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean result) {
                OrtoBotanicoApplication.setDevAPIToPrefs(getContext(), result);
                restartApp();
            }
        });
    }

    /**
     * Starts SplashActivity, finishes the hosting activity when the context is one, and then
     * terminates the process.
     */
    private void restartApp() {
        Intent restartApp= new Intent(getContext(), SplashActivity.class);
        // FLAG_ACTIVITY_NEW_TASK allows startActivity to succeed even when the context is not an
        // Activity.
        restartApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(restartApp);
        if(getContext() instanceof Activity)
            ((Activity)getContext()).finish();
        // Exiting the process discards every static field, such as the typefaces and text sizes
        // read from OrtoBotanicoApplication, so none of those values carry over to
        // SplashActivity's new run.
        Runtime.getRuntime().exit(0);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Captured here because the toggle listeners need an activity reference when they fire.
        mActivity = activity;
    }

    /**
     * Sets scaledDensity to fontScale times density, so sp-sized text is drawn larger. With scale
     * 1.15 and density 2.0, scaledDensity is 2.3 and 10sp text renders at 23 px. The result is
     * then pushed into the activity's resources with updateConfiguration.
     */
    public  void adjustFontScale( Configuration configuration,float scale) {
        configuration.fontScale = (float) scale;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getActivity().getResources().updateConfiguration(configuration, metrics);

    }

}
