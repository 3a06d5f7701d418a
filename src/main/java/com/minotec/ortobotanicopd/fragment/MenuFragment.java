package com.minotec.ortobotanicopd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.minotec.ortobotanicopd.DrawerMenuListener;
import com.minotec.ortobotanicopd.MenuActivity;
import com.minotec.ortobotanicopd.R;
import com.minotec.ortobotanicopd.adapter.MenuAdapter;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.interfaces.ChangeFragmentInterface;
import com.minotec.ortobotanicopd.model.CustomComparator;
import com.minotec.ortobotanicopd.model.MenuElement;
import com.minotec.ortobotanicopd.utilities.Area;
import com.minotec.ortobotanicopd.utilities.Info;
import com.minotec.ortobotanicopd.utilities.TassonomiaWSModel;
import com.minotec.ortobotanicopd.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 
 * Fragment per la schermata con la lista di elementi del menu
 * 
 */

public class MenuFragment extends Fragment{

	private static final String BACKGROUND_ENABLED = "BACKGROUND_ENABLED";
	private MenuAdapter menuAdapter;
	/**
	 * Static, so it is shared by every MenuFragment instance. -1 means no row is highlighted. Set
	 * on each click and reset to -1 by HOME.
	 */
	public static int position_menu_item_selected=-1;
	private Area area_scelta;
	private ChangeFragmentInterface changeListener;
	View view;
	/**
	 * showBackground decides whether onCreateView paints the seasonal background. Without
	 * arguments no background is drawn.
	 */
	public static MenuFragment getInstance(boolean showBackground) {

		Bundle args = new Bundle();
		args.putBoolean(BACKGROUND_ENABLED, showBackground);
		MenuFragment fragment = new MenuFragment();
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must implement ChangeFragmentInterface, or this cast throws
		// ClassCastException.
		changeListener= (ChangeFragmentInterface) getActivity();

	}
	
	//Listener su clic su elemento della lista
	private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			position_menu_item_selected=position;//mi recupero la posizione dell'elemento (per il cambio di colore) evidenziato nel menù 
			menuAdapter.notifyDataSetChanged();//richiamo la notifyDatasetChanged per evidenziare l'elemento su più fragment 
			// The switch expects the row id to be the MenuElement id: 100 HOME, 101 PROFILO, 103
			// IMPOSTAZIONI, otherwise a taxonomy nid.
			int id_elemento=(int) id;
			boolean isNotifica=false;//switch per differenziare il valore di ritorno in base al caso
			switch(id_elemento) {
			// DrawerMenuListener hosts handle HOME themselves. Any other host is finished.
			case 100:// se l'utente clicca su HOME faccio partire l'activity principale oppure semplicemente
				//torno alla main activity (se sono in impostazioni o se sono in menu)
				position_menu_item_selected=-1;
				FragmentActivity fragmentActivity=getActivity();
				if(fragmentActivity instanceof DrawerMenuListener){
					((DrawerMenuListener)fragmentActivity).onHomeClicked();
				}else{
					if(fragmentActivity!=null){
						fragmentActivity.finish();	
					}
				}

				break;
			case 101: //skip profilo
			case 102://notifiche
			case 103:// Impostazioni: non chiudo il menù
			{
				isNotifica=true;
			}

			}

			//di default avviso l'acitivy del cambio del fragment 
			//necessario per evidenziare la sezione del menù selezionata
			if(!isNotifica){
				changeListener.changeFragment(((MenuElement) menuAdapter.getItem(position)).info ,id_elemento);
			}else{
				changeListener.changeFragment(((MenuElement) menuAdapter.getItem(position)).info ,id_elemento);
			}


		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.menu_fragment, container, false);

		View rootLayout = view.findViewById(R.id.menuRootLayout);
		Bundle args = getArguments();
		if(args!=null){
			args.getString("NID_AREA_SCELTA");
			boolean background = args.getBoolean(BACKGROUND_ENABLED);
			if (background==true) rootLayout.setBackgroundResource(Utilities.getSfondoByStagione());
		}
		setFakeMenuActionBar();
		setListViewMenu();
		return view;
	}

	
	/**
	 *nella menuActionBar di un dispositivo android è contenuta anche la notification bar
	 */
	private void setFakeMenuActionBar(){
		RelativeLayout fakeAction =(RelativeLayout)view.findViewById(R.id.fakeMenuActionBar);
		fakeAction.getLayoutParams().height=OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR;
		
		ImageView imageViewClose=(ImageView) view.findViewById(R.id.actionBarCloseMenu);
		imageViewClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				FragmentActivity fragmentActivity=getActivity();
				
					// A MenuActivity closes the menu by paging to page 1, and a drawer host gets a
					// callback. Any other host ignores the tap.
					if(fragmentActivity instanceof MenuActivity){
						((MenuActivity) fragmentActivity).pager.setCurrentItem(1);
						
					}else if(fragmentActivity instanceof DrawerMenuListener){
						((DrawerMenuListener)fragmentActivity).onCloseMenuClicked();
					}
				
			}
		});
		
	}

	/**
	 * Recupero del Json contenente tutte le voci da inserire nel menu
	 * 
	 */
	private void setListViewMenu(){ 
		// The list is built off the UI thread. Any exception, for example a non-numeric nid or a
		// detached fragment, ends the thread silently and leaves the list unchanged.
		Thread t=new Thread(){
			public void run() {
				try{
					TassonomiaWSModel tassonomia ;
					if (OrtoBotanicoApplication.tassonomia != null){
						tassonomia = OrtoBotanicoApplication.tassonomia;	
					}else
						tassonomia = OrtoBotanicoApplication.getTassonomiaObjFromPrefs(getActivity());
					// Sorts the taxonomy list in place, so taxonomy entries appear in title order
					// between PROFILO and IMPOSTAZIONI.
					Collections.sort(tassonomia.info, new CustomComparator());//Ordino gli elementi per titolo
					final ListView listViewMenu=(ListView) view.findViewById(R.id.listViewMenu);

					//Lista di elementi da mostrare nel menu
					ArrayList<MenuElement> elementiMenu=new ArrayList<MenuElement>();

					Info itemHome=new Info();
					itemHome.titolo=getResources().getString(R.string.home);//Aggiungo l'elemento di default:HOME nella lista di elementi 

					Info itemProfilo=new Info();
					itemProfilo.titolo=getResources().getString(R.string.profilo);//elemento PROFILO

					MenuElement homeElement=new MenuElement(100, itemHome);
					MenuElement profiloElement=new MenuElement(101, itemProfilo);
					elementiMenu.add(homeElement);//aggiungo HOME
					elementiMenu.add(profiloElement);//aggiungo il PROFILO
					for (Info i : tassonomia.info) {
						// Each nid must parse as an int, because it becomes the row id. A nid of
						// 100 to 103 would be handled as a fixed entry.
						elementiMenu.add( new MenuElement(Integer.parseInt( i.nid), i));  //creo ed aggiungo i vari elementi del menu
					}

					Info itemNotifiche=new Info();
					itemNotifiche.titolo=getResources().getString(R.string.notifiche);

					Info itemImpostazioni=new Info();
					itemImpostazioni.titolo=getResources().getString(R.string.impostazioni);

					MenuElement impostazioneElement=new MenuElement(103, itemImpostazioni);


					elementiMenu.add(new MenuElement(102, itemNotifiche));//aggiungo NOTIFICHE
					elementiMenu.add(impostazioneElement);//aggiungo IMPOSTAZIONI

					menuAdapter = new MenuAdapter(getActivity(), elementiMenu);

					// Only the ListView binding runs on the UI thread, since views may not be
					// changed from the worker thread.
					getActivity().runOnUiThread(new Thread(new Runnable() {

						@Override
						public void run() {

							listViewMenu.setAdapter(menuAdapter);
							listViewMenu.setOnItemClickListener(menuItemClickListener);

						}
					}));


				}catch (Exception e) {
				}

			};
		};
		t.start();

	}
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the menu on resume only while notification stops are pending.
		if(OrtoBotanicoApplication.listTappeNotifiche.size()>0)
			setListViewMenu();
	}


}
