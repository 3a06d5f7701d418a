/*
 * Shows one ZoomElement taken from the fragment arguments, with its description and a close button
 * below. A video shows its thumbnail and a play icon, and a tap opens its URL through ACTION_VIEW.
 * A URL containing ".gif" is downloaded as bytes and animated at full screen width. Any other URL
 * is loaded as a still image without a click action.
 */
package com.minotec.ortobotanicopd.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.minotec.ortobotanicopd.R;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.model.ZoomElement;
import com.minotec.ortobotanicopd.utilities.DrawableManager;
import com.minotec.ortobotanicopd.utilities.GifDataDownloader;

public class ZoomFragment extends Fragment {

	private ZoomElement zoom_element;
	private int orientation;
	
	/**
	 * Argument keys. ELEMENT must hold a serializable ZoomElement.
	 */
	public static final String ELEMENT="ELEMENT";
	public static final String ORIENTATION="ORIENTATION";
	
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.zoom_fragment, container, false);  

		zoom_element = (ZoomElement)getArguments().getSerializable(ELEMENT);
		orientation=getArguments().getInt(ORIENTATION);

		setImage();

		setTesti();	
		return view;
	}

	private void setImage(){
		final GifImageView imageViewUrlThumb = (GifImageView)view.findViewById(R.id.imageViewUrlThumb);
		ImageView imageViewPlayIcon=(ImageView)view.findViewById(R.id.imageViewPlayIcon);

		DrawableManager dMan =new DrawableManager(); 
		if(zoom_element.is_video){
			// The thumbnail is fetched with the screen height passed as the first argument.
			dMan.fetchDrawableOnThread(OrtoBotanicoApplication.mHeightScreen, zoom_element.thumb, imageViewUrlThumb);
			imageViewPlayIcon.setVisibility(View.VISIBLE);

			imageViewUrlThumb.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(zoom_element.url));
					getActivity().startActivity(i);					
				}
			});
		}
		else{
			// The test matches ".gif" anywhere in the URL, not only as the extension.
			boolean is_gif=zoom_element.url.contains(".gif");
			if(is_gif){						
				imageViewUrlThumb.setVisibility(View.VISIBLE);					
				new GifDataDownloader(){
					@Override
					protected void onPostExecute(byte[] bytes) {					

						imageViewUrlThumb.setBytes(bytes);					
						// The height is scaled from the GIF's own aspect ratio. For example, a
						// 400x300 GIF gives a ratio of 0.75 and an 810 px height on a 1080 px wide
						// screen.
						float ratio=(float) imageViewUrlThumb.getGifHeight( ) / (float) imageViewUrlThumb.getGifWidth( );								
						imageViewUrlThumb.getLayoutParams().width=OrtoBotanicoApplication.mWidthScreen;
						imageViewUrlThumb.getLayoutParams().height=(int) (imageViewUrlThumb.getLayoutParams().width*ratio);					

						imageViewUrlThumb.startAnimation();
					};
				}.execute(zoom_element.url);	
			}
			else{
				dMan.fetchDrawableOnThread(OrtoBotanicoApplication.mHeightScreen, zoom_element.url, imageViewUrlThumb);
			}
			
			// Images clear the play icon and the click listener, so only videos react to a tap.
			imageViewPlayIcon.setVisibility(View.GONE);
			imageViewUrlThumb.setOnClickListener(null);
		}
	}

	private void setTesti(){
		TextView textViewDescrizione=(TextView)view.findViewById(R.id.textViewDescrizione);
		// The literal string "null" leaves the text as it is in the layout.
		if(!zoom_element.descrizione.equals("null")){
			textViewDescrizione.setText(Html.fromHtml( zoom_element.descrizione ));				
		}
		textViewDescrizione.setTextSize(OrtoBotanicoApplication.mUltraBigTextSize);
		textViewDescrizione.setTextColor(getActivity().getResources().getColor(R.color.white));
		
		TextView textViewChiudi=(TextView)view.findViewById(R.id.textViewChiudi);
		textViewChiudi.setText(getActivity().getResources().getString(R.string.chiudi));
		textViewChiudi.setTextSize(OrtoBotanicoApplication.mBigTextSize);
		textViewChiudi.setTextColor(getActivity().getResources().getColor(R.color.white));

		RelativeLayout layoutChiudi=(RelativeLayout)view.findViewById(R.id.layoutChiudi);
		// The close button is 30% of the screen width by 6% of its height.
		layoutChiudi.getLayoutParams().width=OrtoBotanicoApplication.mWidthScreen*30/100;
		layoutChiudi.getLayoutParams().height=OrtoBotanicoApplication.mHeightScreen*6/100;

		layoutChiudi.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				// Closing finishes the whole host activity, not just this fragment.
				getActivity().finish();						
			}
		});		
	}

}
