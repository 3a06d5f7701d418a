/*
 * Fragment listing stop notifications with the same custom title bar used by the other screens.
 * newInstance stores whether a seasonal background should be shown, and onCreateView applies it,
 * builds the bar and fills the list from NotificheAdapter. Tapping a row marks that stop's
 * notification in the local database, opens LeggiInfoActivity for it, then reloads the
 * notifications and refreshes the list. The host activity saved in onAttach is used for the intent
 * and the reload.
 */
package com.minotec.ortobotanicopd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minotec.ortobotanicopd.adapter.NotificheAdapter;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.search.SearchFragment;
import com.minotec.ortobotanicopd.utilities.Tappa;
import com.minotec.ortobotanicopd.utilities.Utilities;

/**
 * MenuActivity creates it with backgroundEnabled false, because the pager already draws a
 * background.
 */
public class NotificheActivity extends Fragment {

	private View view;
	Activity mActivity;
	private static final String BACKGROUND_ENABLED = "BACKGROUND_ENABLED";
	
	public RelativeLayout fakeActionBarNotifiche;
	public TextView textViewActionBarTitle;

	/**
	 * The flag travels in the arguments Bundle, so it is still there if the framework recreates
	 * the fragment.
	 */
	public static NotificheActivity newInstance(boolean backgroundEnabled) {
		
		NotificheActivity f = new NotificheActivity();

		Bundle args = new Bundle();
		args.putBoolean(BACKGROUND_ENABLED, backgroundEnabled);
		f.setArguments(args);
		
		return f;
		
	}
	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		view = inflater.inflate(R.layout.activity_notifiche, container, false);
		
		Bundle args = getArguments();
		// The seasonal background is applied only when the flag is explicitly true; missing
		// arguments leave the view without it.
		if(args != null && args.getBoolean(BACKGROUND_ENABLED) == true) {
			view.setBackgroundResource(Utilities.getSfondoByStagione());
		}

		setFakeActionBarNotifiche();
		setListViewNotifiche();
				
		return view;
		
	}
	
	private void setFakeActionBarNotifiche() {
		
		fakeActionBarNotifiche = (RelativeLayout) view.findViewById(R.id.fakeActionBarNotifiche);
		LayoutParams layoutParams = fakeActionBarNotifiche
				.getLayoutParams();
		layoutParams.height = OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR;
		
		fakeActionBarNotifiche.setBackgroundColor(getResources()
				.getColor(R.color.green_giardino_orto));
		
		textViewActionBarTitle = (TextView) view.findViewById(R.id.textViewActionBarTitle);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		textViewActionBarTitle.setLayoutParams(params);
		textViewActionBarTitle.setTextColor(getResources().getColor(R.color.white)); 
		textViewActionBarTitle.setTypeface(OrtoBotanicoApplication.dinengsc);
		textViewActionBarTitle.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);
		textViewActionBarTitle.setText(getResources().getString(R.string.notifiche_title));
		
		((ImageView)view.findViewById(R.id.actionBarCerca)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchFragment.Companion.show(getActivity());
			}
		});
		
		((ImageView)view.findViewById(R.id.actionBarReturnToMenu)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back button depends on the host: inside MenuActivity it pages the pager back
				// to the menu, under a DrawerMenuListener it asks for the drawer, and any other
				// host gets no action.
				FragmentActivity activity = getActivity();
				if (activity instanceof MenuActivity) {
					((MenuActivity)activity).pager.setCurrentItem(0);					
				} else if (activity instanceof DrawerMenuListener) {
					((DrawerMenuListener) activity).onDrawerIconClicked();
				}
			}
		});
		
	}

	private void setListViewNotifiche() {
		ListView listView = (ListView)view.findViewById(R.id.listViewNotifiche);
		final NotificheAdapter notificheAdapt = new NotificheAdapter(getActivity());
		listView.setAdapter(notificheAdapt);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				
				try {
					// The row position indexes OrtoBotanicoApplication.listTappeNotifiche
					// directly. Any exception, such as a nid that does not parse, is swallowed and
					// the remaining steps are skipped.
					Tappa tappa = OrtoBotanicoApplication.listTappeNotifiche.get(position);

					// Writes 1 for this stop in the local database before reloading, so the
					// refreshed list reflects the change.
					OrtoBotanicoApplication.dbLocaleManager.updateTappaNotifica(Integer.valueOf(tappa.nid), 1);
					
					Intent tappaIntent = new Intent(mActivity,	LeggiInfoActivity.class);
					// Opens LeggiInfoActivity on pager index 3 for the tapped stop's nid.
					tappaIntent.putExtra("INDICE_VISUALIZZAZIONE_PAGER", 3);
					tappaIntent.putExtra("NID", tappa.nid);
					startActivity(tappaIntent);
					// Reloads the shared notification data, then notifies the adapter so the list
					// redraws from it.
					OrtoBotanicoApplication.getNotificheAppNoThread(mActivity);
					notificheAdapt.notifyDataSetChanged();
				} catch (Exception e) {}
			}
		});
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Saved for building the intent and reloading notifications from the click handler.
		mActivity = activity;
	}

}
