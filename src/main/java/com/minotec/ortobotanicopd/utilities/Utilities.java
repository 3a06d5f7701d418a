/*
 * Static helpers shared by the app's screens: they pick a seasonal background from the current
 * date, size images and crop them into circles, save history and favourites entries, and build the
 * search dialog. The image and dialog code sizes everything as a percentage of the screen size
 * held in the static fields mWidthScreen and mHeightScreen of OrtoBotanicoApplication. History and
 * favourites are read from OrtoBotanicoApplication, checked for a duplicate nid, and written back
 * only when an entry is added. openRicercaDialog inflates and sizes the search layout, then has
 * setListenersOfRicercaDialog wire its controls before the dialog is shown. Both the Enter key and
 * the search button send the typed code to cercaTappa, which shows an error alert or opens
 * LeggiInfoActivity.
 */
package com.minotec.ortobotanicopd.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.DrawableRes;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.minotec.ortobotanicopd.LeggiInfoActivity;
import com.minotec.ortobotanicopd.NavGeoActivity;
import com.minotec.ortobotanicopd.R;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.model.CronElement;
import com.minotec.ortobotanicopd.model.Cronologia;
import com.minotec.ortobotanicopd.model.PreferitiArray;
import com.minotec.ortobotanicopd.model.Preferito;
import com.minotec.ortobotanicopd.viewpagerparallax.ViewPagerParallax;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Holds no state of its own; the methods are static and share only the screen sizes, fonts and
 * text sizes read from OrtoBotanicoApplication.
 */
public class Utilities
{
	/**
	 * Mostra un toast di errore quando manca la connessione ad Internet
	 * 
	 * @param context
	 */
	public static void showToastNoConnection(Context context)
	{
		// The message is looked up through the given context's resources, so it follows the device
		// locale.
		Toast.makeText(context, context.getResources().getString(R.string.no_connection_message), Toast.LENGTH_LONG).show();
	}

	/**
	 * Taglia l'immagine ritagliando un cerchio di 15% della larghezza dello schermo
	 * 
	 * @param context
	 * @param bitmap
	 * @return
	 */
	public static Bitmap getRoundedBitmap(Context context, Bitmap bitmap)
	{
		// Multiplying before dividing keeps integer precision: a 1080 px screen gives 15 * 1080 /
		// 100 = 162, while 15 / 100 first would give 0.
		int widthOutput = ( 15 * OrtoBotanicoApplication.mWidthScreen / 100 );
		int heightOutput = ( 15 * OrtoBotanicoApplication.mWidthScreen / 100 );

		// ARGB_8888 keeps an alpha channel, which lets the corners outside the circle stay
		// transparent.
		Bitmap output = Bitmap.createBitmap(widthOutput, heightOutput, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// The colour only matters for its alpha, because the SRC_IN draw below replaces the colour
		// with the photo's pixels and keeps the circle's shape.
		int color = context.getResources().getColor(R.color.white);
		final Paint paint = new Paint();
		// The same target-sized square bounds the mask oval and the final draw, so the circle
		// fills the whole output bitmap.
		final Rect rect = new Rect(0, 0, ( 15 * OrtoBotanicoApplication.mWidthScreen / 100 ), ( 15 * OrtoBotanicoApplication.mWidthScreen / 100 ));
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Clears the output to fully transparent before the mask is painted.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// Paints a filled circle inscribed in the square; this becomes the mask for the photo.
		canvas.drawOval(rectF, paint);

		Bitmap bitmapResized;
		Bitmap bitmapResizedCropped;

		// For a landscape or square source, the height is matched to the target side and the width
		// stays proportionally larger, so the crop below is a horizontal centre cut.
		if ( bitmap.getWidth() >= bitmap.getHeight() )
		{
			// Both sides are divided by the same factor, source height / target side. For example,
			// an 800x600 source with a 162 px target is divided by about 3.70, which gives roughly
			// 216x162.
			bitmapResized = Bitmap.createScaledBitmap(bitmap, (int)( bitmap.getWidth() / ( (double)bitmap.getHeight() / ( (double)( 15 * OrtoBotanicoApplication.mWidthScreen / 100 )) ) ),
					(int)( bitmap.getHeight() / ( (double)bitmap.getHeight() / ( (double)( 15 * OrtoBotanicoApplication.mWidthScreen / 100 )) ) ), true);

			// Takes a square whose side equals the scaled height, centred horizontally; in the
			// 216x162 example it starts at x = 108 - 81 = 27.
			bitmapResizedCropped = Bitmap.createBitmap(bitmapResized, bitmapResized.getWidth() / 2 - bitmapResized.getHeight() / 2, 0, bitmapResized.getHeight(), bitmapResized.getHeight());
		} else
		{
			// For a portrait source the width is matched to the target instead, so the height
			// overflows and is cropped vertically on the next step.
			bitmapResized = Bitmap.createScaledBitmap(bitmap, (int)( bitmap.getWidth() / ( (double)bitmap.getWidth() / ( (double)( 15 * OrtoBotanicoApplication.mWidthScreen / 100 )) ) ),
					(int)( bitmap.getHeight() / ( (double)bitmap.getWidth() / ( (double)( 15 * OrtoBotanicoApplication.mWidthScreen / 100 )) ) ), true);

			// Square crop centred vertically, with the scaled width as its side.
			bitmapResizedCropped = Bitmap.createBitmap(bitmapResized, 0, bitmapResized.getHeight() / 2 - bitmapResized.getWidth() / 2, bitmapResized.getWidth(), bitmapResized.getWidth());

		}

		// SRC_IN keeps each photo pixel only where the circle was already painted, so everything
		// outside the circle stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source and destination rectangles are the same, so the crop is copied at 1:1 with no
		// further scaling.
		canvas.drawBitmap(bitmapResizedCropped, rect, rect, paint);

		// Frees only the intermediate scaled bitmap; the bitmap passed in is not recycled here and
		// stays with the caller.
		bitmapResized.recycle();

		return output;
	}

	/**
	 * Inserisce nella cronologia la curiosità di una determinata pianta andata sotto dèll'occhio
	 * 
	 * @param context
	 * @param nid
	 * @param percorso
	 */
	public static void setPiantaToCronologiaPrefs(Context context, String nid, Percorso percorso)
	{
		// Returns null when no history has been stored yet; the next check then starts from an
		// empty Cronologia.
		Cronologia cronologia = OrtoBotanicoApplication.getCronologiaObjFromPrefs(context);
		CronElement element;
		boolean trovato = false;

		if ( cronologia == null )
			cronologia = new Cronologia();

		// Linear scan on nid only: percorso is not compared, so the same nid on a different route
		// counts as a duplicate and is not added again.
		for (int i = 0; i < cronologia.array_cron_elements.size(); i++)
		{
			element = cronologia.array_cron_elements.get(i);

			// The stored element's nid must not be null, because equals is called on it.
			if ( element.nid.equals(nid) )
			{
				trovato = true;
				break;
			}

		}

		// The list is written back only when an entry is added, so existing entries are never
		// reordered or updated. On the first call the list is empty, so the new element is always
		// saved.
		if ( !trovato )
		{
			element = new CronElement(nid, percorso);
			cronologia.array_cron_elements.add(element);
			OrtoBotanicoApplication.setCronologiaObjToPrefs(context, cronologia);
		}

	}

	/**
	 * Setta il pref di una tappa / pianta che l'utente vuole mettere come preferito
	 * 
	 * @param context
	 * @param nid
	 * @param tipo
	 * @param percorso
	 */
	public static void setPreferitoToPrefs(Context context, String nid, String tipo, Percorso percorso)
	{
		// The context itself is cast to OrtoBotanicoApplication, so callers must pass the
		// application object; an Activity here throws ClassCastException.
		Tracker t = ( (OrtoBotanicoApplication)context ).getTracker(OrtoBotanicoApplication.TrackerName.APP_TRACKER);
		// Only the exact string "TIPO_PREF_PIANTA" is reported as PIANTA; any other tipo value is
		// reported as TAPPA, and a null tipo throws.
		t.setScreenName("PREFERITO: " + ( tipo.equals("TIPO_PREF_PIANTA") ? "PIANTA" : "TAPPA" ));
		// The hit is sent before the duplicate check, so it is recorded even when the favourite
		// already exists.
		t.send(new HitBuilders.AppViewBuilder().build());

		Preferito preferito;
		PreferitiArray preferiti = OrtoBotanicoApplication.getArrayPreferitiObjFromPrefs(context);
		boolean trovato = false;

		if ( preferiti == null )
			preferiti = new PreferitiArray();

		// Matches on nid alone; tipo is not compared, so a plant and a stop that share a nid are
		// treated as the same favourite.
		for (int i = 0; i < preferiti.array_preferiti.size(); i++)
		{
			preferito = preferiti.array_preferiti.get(i);

			if ( preferito.nid.equals(nid) )
			{
				trovato = true;
				break;
			}

		}

		// A new favourite is appended and saved, and the user gets a confirmation toast; a
		// duplicate changes nothing in storage and only shows a warning toast.
		if ( !trovato )
		{
			preferito = new Preferito(nid, tipo, percorso);
			preferiti.array_preferiti.add(preferito);
			OrtoBotanicoApplication.setArrayPreferitiObjToPrefs(context, preferiti);

			Toast.makeText(context, context.getResources().getString(R.string.preferito_salvato), Toast.LENGTH_SHORT).show();
		} else
		// Altrimenti mostro un warning: "preferito già salvato"
		{
			Toast.makeText(context, context.getResources().getString(R.string.preferito_gia_salvato), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Setta la larghezza di una view e adatta l'altezza in base al rapporto altezza / larghezza
	 * 
	 * @param context
	 * @param resId
	 * @param view
	 * @param new_width
	 */
	public static void resizeImageViewFromWidth(Context context, int resId, ImageView view, int new_width)
	{
		// inTargetDensity is set so the resource is not scaled to the device density; only the
		// height-to-width ratio is used, and that is the same at any uniform scale.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;

		// The whole resource is decoded only to read its dimensions; the bitmap is not attached to
		// the view.
		Bitmap image = BitmapFactory.decodeResource(context.getResources(), resId, options);

		// The cast to double avoids integer division. A 300x200 image gives 0.667, so a new_width
		// of 540 gives a height of 360.
		double rapp = image.getHeight() / (double)image.getWidth();

		// Changes the view's existing LayoutParams in place; the view must already have them (for
		// example, from inflation inside a parent) or getLayoutParams returns null.
		view.getLayoutParams().width = new_width;

		// The (int) cast truncates, so the height can fall up to one pixel short of the exact
		// proportion.
		view.getLayoutParams().height = (int)( new_width * rapp );
	}

	/**
	 * Setta la larghezza di una view e adatta l'altezza in base al rapporto altezza / larghezza
	 * 
	 * @param view
	 * @param new_width
	 */
	public static void resizeImageViewFromWidth(ImageView view, int new_width)
	{
		// Reads the bitmap already shown in the view; the drawable must be a BitmapDrawable or the
		// cast throws.
		Bitmap image = ( (BitmapDrawable)view.getDrawable() ).getBitmap();
		double rapp = image.getHeight() / (double)image.getWidth();

		view.getLayoutParams().width = new_width;

		view.getLayoutParams().height = (int)( new_width * rapp );
	}

	/**
	 * Setta l'altezza di una view e adatta la larghezza in base al rapporto larghezza / altezza
	 * 
	 * @param context
	 * @param resId
	 * @param view
	 * @param new_height
	 */
	public static void resizeImageViewFromHeight(Context context, int resId, ImageView view, int new_height)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;

		Bitmap image = BitmapFactory.decodeResource(context.getResources(), resId, options);
		// Inverse ratio, width over height: a 400x200 image gives 2.0, so a new_height of 100
		// gives a width of 200.
		double rapp = image.getWidth() / (double)image.getHeight();

		view.getLayoutParams().height = new_height;

		view.getLayoutParams().width = (int)( new_height * rapp );
	}

	/**
	 * Setta l'altezza di una view e adatta la larghezza in base al rapporto larghezza / altezza
	 * 
	 * @param view
	 * @param new_height
	 */
	public static void resizeImageViewFromHeight(ImageView view, int new_height)
	{
		// Same precondition as the width-based overload: the view must be showing a
		// BitmapDrawable.
		Bitmap image = ( (BitmapDrawable)view.getDrawable() ).getBitmap();
		double rapp = image.getWidth() / (double)image.getHeight();

		// Logs the computed ratio and the requested height through MareAtLog.
		MareAtLog.i("RAPPORTO", rapp + " ");

		view.getLayoutParams().height = new_height;

		view.getLayoutParams().width = (int)( new_height * rapp );

		MareAtLog.i("new_height ", new_height + " ");
	}

	/**
	 * Setta l'immagine della home page in base alla stagione
	 * 
	 * @param fullBackground
	 */
	public static void setSfondoByStagioneNonOpaco(ImageView fullBackground)
	{
		SimpleDateFormat df = null;

		// The pattern puts the day in characters 0-1 and the month (1-12) in characters 2-3, taken
		// in the device's default time zone.
		df = new SimpleDateFormat("ddMMyyyy");
		String result = df.format(Calendar.getInstance().getTime());
		int giorno = Integer.parseInt(result.substring(0, 2));
		int mese = Integer.parseInt(result.substring(2, 4));

		// Whole months map straight to a season; March, June, September and December are split by
		// the day of the month. Together the branches cover all twelve months, so the view is
		// always set. For example, 19 March gives the winter image and 20 March the spring one.
		if ( mese == 1 || mese == 2 )
			fullBackground.setImageResource(R.drawable.home_page_inverno);
		else if ( mese == 4 || mese == 5 )
			fullBackground.setImageResource(R.drawable.home_page_primavera);
		else if ( mese == 7 || mese == 8 )
			fullBackground.setImageResource(R.drawable.home_page_estate);
		else if ( mese == 10 || mese == 11 )
			fullBackground.setImageResource(R.drawable.home_page_autunno);
		else if ( mese == 3 )
		{
			if ( giorno < 20 ) // equinozio di primavera 20 marzo
				fullBackground.setImageResource(R.drawable.home_page_inverno);
			else
				fullBackground.setImageResource(R.drawable.home_page_primavera);

		} else if ( mese == 6 )
		{
			if ( giorno < 21 ) // solstizio di estate 21 giugno
				fullBackground.setImageResource(R.drawable.home_page_primavera);
			else
				fullBackground.setImageResource(R.drawable.home_page_estate);

		} else if ( mese == 9 )
		{
			if ( giorno < 23 ) // equinozio di autunno 22/23 settembre
				fullBackground.setImageResource(R.drawable.home_page_estate);
			else
				fullBackground.setImageResource(R.drawable.home_page_autunno);
		} else if ( mese == 12 )
		{
			if ( giorno < 21 ) // solstizio di inverno 21 dicembre
				fullBackground.setImageResource(R.drawable.home_page_autunno);
			else
				fullBackground.setImageResource(R.drawable.home_page_inverno);

		}

	}

	/**
	 * Setta l'immagine in base la stagione
	 * 
	 * @param fullBackground
	 */
	public static void setSfondoByStagione(ImageView fullBackground)
	{
		SimpleDateFormat df = null;

		// Same date parsing as the home-page variant above.
		df = new SimpleDateFormat("ddMMyyyy");
		String result = df.format(Calendar.getInstance().getTime());
		int giorno = Integer.parseInt(result.substring(0, 2));
		int mese = Integer.parseInt(result.substring(2, 4));

		// Same month and day mapping as the home-page variant, but it uses the menu_page_*
		// drawables.
		if ( mese == 1 || mese == 2 )
			fullBackground.setImageResource(R.drawable.menu_page_winter);
		else if ( mese == 4 || mese == 5 )
			fullBackground.setImageResource(R.drawable.menu_page_spring);
		else if ( mese == 7 || mese == 8 )
			fullBackground.setImageResource(R.drawable.menu_page_summer);
		else if ( mese == 10 || mese == 11 )
			fullBackground.setImageResource(R.drawable.menu_page_autumn);
		else if ( mese == 3 )
		{
			if ( giorno < 20 ) // equinozio di primavera 20 marzo
				fullBackground.setImageResource(R.drawable.menu_page_winter);
			else
				fullBackground.setImageResource(R.drawable.menu_page_spring);

		} else if ( mese == 6 )
		{
			if ( giorno < 21 ) // solstizio di estate 21 giugno
				fullBackground.setImageResource(R.drawable.menu_page_spring);
			else
				fullBackground.setImageResource(R.drawable.menu_page_summer);

		} else if ( mese == 9 )
		{
			if ( giorno < 23 ) // equinozio di autunno 22/23 settembre
				fullBackground.setImageResource(R.drawable.menu_page_summer);
			else
				fullBackground.setImageResource(R.drawable.menu_page_autumn);
		} else if ( mese == 12 )
		{
			if ( giorno < 21 ) // solstizio di inverno 21 dicembre
				fullBackground.setImageResource(R.drawable.menu_page_autumn);
			else
				fullBackground.setImageResource(R.drawable.menu_page_winter);

		}

	}

	/**
	 * Restituisce l'immagine in base alla stagione
	 * 
	 * @return
	 */
	@DrawableRes
	public static int getSfondoByStagione()
	{
		SimpleDateFormat df = null;

		// Same parsing as the setters, but the resource id is returned so the caller can decide
		// where to apply it.
		df = new SimpleDateFormat("ddMMyyyy");
		String result = df.format(Calendar.getInstance().getTime());
		int giorno = Integer.parseInt(result.substring(0, 2));
		int mese = Integer.parseInt(result.substring(2, 4));

		// The mapping is kept identical to setSfondoByStagione(ImageView) so that both give the
		// same image on any date.
		if ( mese == 1 || mese == 2 )
			return R.drawable.menu_page_winter;
		else if ( mese == 4 || mese == 5 )
			return R.drawable.menu_page_spring;
		else if ( mese == 7 || mese == 8 )
			return R.drawable.menu_page_summer;
		else if ( mese == 10 || mese == 11 )
			return R.drawable.menu_page_autumn;
		else if ( mese == 3 )
		{
			if ( giorno < 20 ) // equinozio di primavera 20 marzo
				return R.drawable.menu_page_winter;
			else
				return R.drawable.menu_page_spring;

		} else if ( mese == 6 )
		{
			if ( giorno < 21 ) // solstizio di estate 21 giugno
				return R.drawable.menu_page_spring;
			else
				return R.drawable.menu_page_summer;

		} else if ( mese == 9 )
		{
			if ( giorno < 23 ) // equinozio di autunno 22/23 settembre
				return R.drawable.menu_page_summer;
			else
				return R.drawable.menu_page_autumn;
		} else if ( mese == 12 )
		{
			if ( giorno < 21 ) // solstizio di inverno 21 dicembre
				return R.drawable.menu_page_autumn;
			else
				return R.drawable.menu_page_winter;

		}
		// Reached only if the month is outside 1-12, which the format never produces; Java still
		// needs a return here because the if-chain ends without a plain else.
		return R.drawable.menu_page_winter;
	}

	/**
	 * Setta l'immagine in base alla stagione
	 * 
	 * @param sottoHeader
	 */
	public static void setSfondoByStagione(RelativeLayout sottoHeader)
	{
		SimpleDateFormat df = null;

		// Same parsing; this overload fills a layout's background instead of an image source.
		df = new SimpleDateFormat("ddMMyyyy");
		String result = df.format(Calendar.getInstance().getTime());
		int giorno = Integer.parseInt(result.substring(0, 2));
		int mese = Integer.parseInt(result.substring(2, 4));

		// setBackgroundResource stretches the drawable to the layout's bounds, unlike
		// setImageResource on an ImageView.
		if ( mese == 1 || mese == 2 )
			sottoHeader.setBackgroundResource(R.drawable.menu_page_winter);
		else if ( mese == 4 || mese == 5 )
			sottoHeader.setBackgroundResource(R.drawable.menu_page_spring);
		else if ( mese == 7 || mese == 8 )
			sottoHeader.setBackgroundResource(R.drawable.menu_page_summer);
		else if ( mese == 10 || mese == 11 )
			sottoHeader.setBackgroundResource(R.drawable.menu_page_autumn);
		else if ( mese == 3 )
		{
			if ( giorno < 20 ) // equinozio di primavera 20 marzo
				sottoHeader.setBackgroundResource(R.drawable.menu_page_winter);
			else
				sottoHeader.setBackgroundResource(R.drawable.menu_page_spring);

		} else if ( mese == 6 )
		{
			if ( giorno < 21 ) // solstizio di estate 21 giugno
				sottoHeader.setBackgroundResource(R.drawable.menu_page_spring);
			else
				sottoHeader.setBackgroundResource(R.drawable.menu_page_summer);

		} else if ( mese == 9 )
		{
			if ( giorno < 23 ) // equinozio di autunno 22/23 settembre
				sottoHeader.setBackgroundResource(R.drawable.menu_page_summer);
			else
				sottoHeader.setBackgroundResource(R.drawable.menu_page_autumn);
		} else if ( mese == 12 )
		{
			if ( giorno < 21 ) // solstizio di inverno 21 dicembre
				sottoHeader.setBackgroundResource(R.drawable.menu_page_autumn);
			else
				sottoHeader.setBackgroundResource(R.drawable.menu_page_winter);

		}

	}

	/**
	 * Setta l'immagine in parallasse in base alla stagione
	 * 
	 * @param imagePagerParallax
	 */
	public static void setPagerBackgroundByStagione(ViewPagerParallax imagePagerParallax)
	{
		SimpleDateFormat df = null;

		// Same parsing as the other seasonal methods.
		df = new SimpleDateFormat("ddMMyyyy");
		String result = df.format(Calendar.getInstance().getTime());
		int giorno = Integer.parseInt(result.substring(0, 2));
		int mese = Integer.parseInt(result.substring(2, 4));

		// Same season mapping, but it passes R.raw resource ids, not R.drawable ids, to the
		// pager's setBackgroundAsset.
		if ( mese == 1 || mese == 2 )
			imagePagerParallax.setBackgroundAsset(R.raw.menu_page_winter);
		else if ( mese == 4 || mese == 5 )
			imagePagerParallax.setBackgroundAsset(R.raw.menu_page_spring);
		else if ( mese == 7 || mese == 8 )
			imagePagerParallax.setBackgroundAsset(R.raw.menu_page_summer);
		else if ( mese == 10 || mese == 11 )
			imagePagerParallax.setBackgroundAsset(R.raw.menu_page_autumn);
		else if ( mese == 3 )
		{
			if ( giorno < 20 ) // equinozio di primavera 20 marzo
				imagePagerParallax.setBackgroundAsset(R.raw.menu_page_winter);
			else
				imagePagerParallax.setBackgroundAsset(R.raw.menu_page_spring);

		} else if ( mese == 6 )
		{
			if ( giorno < 21 ) // solstizio di estate 21 giugno
				imagePagerParallax.setBackgroundAsset(R.raw.menu_page_spring);
			else
				imagePagerParallax.setBackgroundAsset(R.raw.menu_page_summer);

		} else if ( mese == 9 )
		{
			if ( giorno < 23 ) // equinozio di autunno 22/23 settembre
				imagePagerParallax.setBackgroundAsset(R.raw.menu_page_summer);
			else
				imagePagerParallax.setBackgroundAsset(R.raw.menu_page_autumn);
		} else if ( mese == 12 )
		{
			if ( giorno < 21 ) // solstizio di inverno 21 dicembre
				imagePagerParallax.setBackgroundAsset(R.raw.menu_page_autumn);
			else
				imagePagerParallax.setBackgroundAsset(R.raw.menu_page_winter);

		}

	}

	/**
	 * Builds the same full-screen themed dialog frame as openRicercaDialog, from dialog_notifica,
	 * with fixed labels and no click listeners attached.
	 */
	@SuppressWarnings("unused")
	private static void openNotificationTappa(Context context)
	{
		// Creo la dialog
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the XML's own layout params are dropped, so the size is given
		// explicitly in setContentView below.
		View layout = inflater.inflate(R.layout.dialog_notifica, null);

		// 100 * size / 100 is simply the full screen width and height.
		final int width_dialog = ( ( 100 * OrtoBotanicoApplication.mWidthScreen / 100 ) );
		final int height_dialog = ( ( 100 * OrtoBotanicoApplication.mHeightScreen / 100 ) );

		// Setto il nuovo layout della dialog
		final Dialog dialog = new Dialog(context, R.style.ThemeWithCorners);
		// Android requires requestWindowFeature before setContentView; calling it afterwards
		// throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(width_dialog, height_dialog));

		RelativeLayout layoutChiudi = (RelativeLayout)layout.findViewById(R.id.layoutChiudi);
		// Header heights are percentages of the screen height, for example 8% of 1920 px = 153 px.
		layoutChiudi.getLayoutParams().height = ( 8 * OrtoBotanicoApplication.mHeightScreen / 100 );

		RelativeLayout layoutRicercaVeloce = (RelativeLayout)layout.findViewById(R.id.layoutRicercaVeloce);
		layoutRicercaVeloce.getLayoutParams().height = ( 10 * OrtoBotanicoApplication.mHeightScreen / 100 );

		TextView textViewRicercaVeloce = (TextView)layout.findViewById(R.id.textViewRicercaVeloce);
		textViewRicercaVeloce.setText("TAPPA RILEVATA!");
		textViewRicercaVeloce.setTextSize(OrtoBotanicoApplication.mTestiGrandiRicerca);
		textViewRicercaVeloce.setTextColor(context.getResources().getColor(R.color.green_testi_ricerca));
		textViewRicercaVeloce.setTypeface(OrtoBotanicoApplication.dinengsc);

		TextView textViewLeggiOra = (TextView)layout.findViewById(R.id.textViewLeggiOra);
		textViewLeggiOra.setText("VAI A");
		textViewLeggiOra.setTextSize(OrtoBotanicoApplication.mTestiGrandiRicerca);
		textViewLeggiOra.setTextColor(context.getResources().getColor(R.color.green_testi_ricerca));
		textViewLeggiOra.setTypeface(OrtoBotanicoApplication.dinengsc);

		dialog.show();

	}

	/**
	 * Apre la dialog per effettuare la ricerca di un Stop
	 * 
	 * @param activity
	 */
	public static void openRicercaDialog(Activity activity)
	{
		// Gets the tracker through activity.getApplication(), so any Activity works here.
		Tracker t = ( (OrtoBotanicoApplication)activity.getApplication() ).getTracker(OrtoBotanicoApplication.TrackerName.APP_TRACKER);
		t.setScreenName("RICERCA");
		t.send(new HitBuilders.AppViewBuilder().build());

		// Creo la dialog
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the full-screen LayoutParams are supplied in
		// setContentView instead of coming from the XML.
		final View layout = inflater.inflate(R.layout.dialog_ricerca, null);

		final int width_dialog = ( ( 100 * OrtoBotanicoApplication.mWidthScreen / 100 ) );
		final int height_dialog = ( ( 100 * OrtoBotanicoApplication.mHeightScreen / 100 ) );

		// Setto il nuovo layout della dialog
		final Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog content takes the whole screen; the sections below are sized as fractions of
		// that same screen size.
		dialog.setContentView(layout, new LinearLayout.LayoutParams(width_dialog, height_dialog));

		RelativeLayout layoutChiudi = (RelativeLayout)layout.findViewById(R.id.layoutChiudi);
		layoutChiudi.getLayoutParams().height = ( 8 * OrtoBotanicoApplication.mHeightScreen / 100 );

		RelativeLayout layoutRicercaVeloce = (RelativeLayout)layout.findViewById(R.id.layoutRicercaVeloce);
		layoutRicercaVeloce.getLayoutParams().height = ( 10 * OrtoBotanicoApplication.mHeightScreen / 100 );

		TextView textViewRicercaVeloce = (TextView)layout.findViewById(R.id.textViewRicercaVeloce);
		textViewRicercaVeloce.setText(activity.getResources().getString(R.string.ricerca_veloce));
		textViewRicercaVeloce.setTextSize(OrtoBotanicoApplication.mTestiGrandiRicerca);
		textViewRicercaVeloce.setTextColor(activity.getResources().getColor(R.color.green_testi_ricerca));
		textViewRicercaVeloce.setTypeface(OrtoBotanicoApplication.dinengsc);

		RelativeLayout layoutInserisciCodice = (RelativeLayout)layout.findViewById(R.id.layoutInserisciCodice);
		// The code-entry row takes 12% of the screen height, and the field inside it takes 60% of
		// the screen width.
		layoutInserisciCodice.getLayoutParams().height = ( 12 * OrtoBotanicoApplication.mHeightScreen / 100 );

		final EditText editTextCodice = (EditText)layout.findViewById(R.id.editTextCodice);
		editTextCodice.getLayoutParams().width = ( 60 * OrtoBotanicoApplication.mWidthScreen / 100 );
		editTextCodice.setTextSize(OrtoBotanicoApplication.mNormalTextSize);
		editTextCodice.setTextColor(activity.getResources().getColor(R.color.grigio_testo_edit_text));
		editTextCodice.setHint(activity.getResources().getString(R.string.hint_edit_text_ricerca));
		editTextCodice.setBackgroundColor(Color.TRANSPARENT);
		// Plain text input, so codes are passed to cercaTappa as typed strings, letters included.
		editTextCodice.setInputType(InputType.TYPE_CLASS_TEXT);
		editTextCodice.setOnKeyListener(new View.OnKeyListener()
		{
			// Alla pressione del tasto invio avvia la ricerca del codice inserito
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Reacting only to ACTION_DOWN fires one search per Enter press rather than two
				// (down and up); returning true consumes the key.
				if ( ( event.getAction() == KeyEvent.ACTION_DOWN ) && ( keyCode == KeyEvent.KEYCODE_ENTER ) )
				{
					// The context comes from the view, so the listener holds no reference to the
					// activity.
					cercaTappa(editTextCodice.getContext(), editTextCodice.getText().toString());

					return true;
				}
				// Other keys return false and keep their default handling, so typing into the
				// field still works.
				return false;
			}
		});

		RelativeLayout layoutCerca = (RelativeLayout)layout.findViewById(R.id.layoutCerca);
		layoutCerca.getLayoutParams().height = ( 10 * OrtoBotanicoApplication.mHeightScreen / 100 );

		TextView textViewCerca = (TextView)layout.findViewById(R.id.textViewCerca);
		textViewCerca.setText(activity.getResources().getString(R.string.cerca));
		textViewCerca.setTextSize(OrtoBotanicoApplication.mUltraBigTextSize);
		textViewCerca.setTextColor(activity.getResources().getColor(R.color.white));
		textViewCerca.setTypeface(OrtoBotanicoApplication.dinengsc);

		RelativeLayout layoutOppure = (RelativeLayout)layout.findViewById(R.id.layoutOppure);
		layoutOppure.getLayoutParams().height = ( 10 * OrtoBotanicoApplication.mHeightScreen / 100 );

		TextView textViewOppure = (TextView)layout.findViewById(com.minotec.ortobotanicopd2.R.id.textViewOppure);
		textViewOppure.setText(activity.getResources().getString(R.string.oppure));
		textViewOppure.setTextSize(OrtoBotanicoApplication.mNormalTextSize);
		textViewOppure.setTextColor(activity.getResources().getColor(R.color.testo_scuro_ricerca));

		FrameLayout frameSx = (FrameLayout)layout.findViewById(R.id.frameSx);
		// The two side frames flank the "oppure" separator, each 20% of the screen width.
		frameSx.getLayoutParams().width = ( 20 * OrtoBotanicoApplication.mWidthScreen / 100 );
		frameSx.setBackgroundColor(activity.getResources().getColor(R.color.testo_scuro_ricerca));

		FrameLayout frameDx = (FrameLayout)layout.findViewById(R.id.frameDx);
		frameDx.getLayoutParams().width = ( 20 * OrtoBotanicoApplication.mWidthScreen / 100 );
		frameDx.setBackgroundColor(activity.getResources().getColor(R.color.testo_scuro_ricerca));

		RelativeLayout layoutNavGeo = (RelativeLayout)layout.findViewById(R.id.layoutNavGeo);

		TextView textViewNavGeo = (TextView)layout.findViewById(R.id.textViewNavGeo);
		textViewNavGeo.setText(activity.getResources().getString(R.string.nav_geo));
		textViewNavGeo.setTextSize(OrtoBotanicoApplication.mTestiGrandiRicerca);
		textViewNavGeo.setTextColor(activity.getResources().getColor(R.color.green_testi_ricerca));
		textViewNavGeo.setTypeface(OrtoBotanicoApplication.dinengsc);

		TextView textViewTesto1 = (TextView)layout.findViewById(R.id.textViewTesto1);
		textViewTesto1.setText(activity.getResources().getString(R.string.textViewTesto1));
		textViewTesto1.setTextSize(OrtoBotanicoApplication.mUltraBigTextSize);
		textViewTesto1.setTextColor(activity.getResources().getColor(R.color.testo_scuro_ricerca));
		textViewTesto1.setTypeface(OrtoBotanicoApplication.cuprum_regular);

		TextView textViewTesto2 = (TextView)layout.findViewById(R.id.textViewTesto2);
		textViewTesto2.setText(activity.getResources().getString(R.string.textViewTesto2));
		textViewTesto2.setTextSize(OrtoBotanicoApplication.mUltraBigTextSize);
		textViewTesto2.setTextColor(activity.getResources().getColor(R.color.testo_scuro_ricerca));
		textViewTesto2.setTypeface(OrtoBotanicoApplication.cuprum_regular);

		RelativeLayout layoutMappa = (RelativeLayout)layout.findViewById(R.id.layoutMappa);
		// The map row gets the same 10% screen height as the search and "oppure" rows.
		layoutMappa.getLayoutParams().height = ( 10 * OrtoBotanicoApplication.mHeightScreen / 100 );

		TextView textViewMappa = (TextView)layout.findViewById(R.id.textViewMappa);
		textViewMappa.setText(activity.getResources().getString(R.string.mappa));
		textViewMappa.setTextSize(OrtoBotanicoApplication.mUltraBigTextSize);
		textViewMappa.setTextColor(activity.getResources().getColor(R.color.white));
		textViewMappa.setTypeface(OrtoBotanicoApplication.dinengsc);

		// Setto le gestioni dei punti di interazione
		setListenersOfRicercaDialog(layout, dialog);

		// Mostro la dialog
		dialog.show();

	}

	/**
	 * Setta i listeners sui pulsanti della dialog
	 * 
	 * @param layout
	 * @param popupWindow
	 */
	public static void setListenersOfRicercaDialog(View layout, final Dialog popupWindow)
	{
		// Looks up the same EditText again by id, so layout must be the inflated dialog_ricerca
		// view.
		final EditText editTextCodice = (EditText)layout.findViewById(R.id.editTextCodice);

		// Button chiudi
		RelativeLayout layoutImageViewChiudi = (RelativeLayout)layout.findViewById(R.id.layoutImageViewChiudi);

		// The close area cancels the dialog, which dismisses it.
		layoutImageViewChiudi.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				popupWindow.cancel();
			}
		});

		final ImageButton imageButtonCerca = (ImageButton)layout.findViewById(R.id.imageButtonCerca);
		// The buttons are sized here rather than in openRicercaDialog: 40% of screen width by 8%
		// of screen height.
		imageButtonCerca.getLayoutParams().width = ( 40 * OrtoBotanicoApplication.mWidthScreen / 100 );
		imageButtonCerca.getLayoutParams().height = ( 8 * OrtoBotanicoApplication.mHeightScreen / 100 );
		imageButtonCerca.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The text is read when the button is clicked, not when the listener is set up, so
				// the latest input is searched.
				cercaTappa(imageButtonCerca.getContext(), editTextCodice.getText().toString());
			}
		});

		final ImageButton imageButtonMappa = (ImageButton)layout.findViewById(R.id.imageButtonMappa);
		imageButtonMappa.getLayoutParams().width = ( 40 * OrtoBotanicoApplication.mWidthScreen / 100 );
		imageButtonMappa.getLayoutParams().height = ( 8 * OrtoBotanicoApplication.mHeightScreen / 100 );
		imageButtonMappa.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Opens the map screen without cancelling the search dialog.
				Intent intent = new Intent(imageButtonMappa.getContext(), NavGeoActivity.class);
				imageButtonMappa.getContext().startActivity(intent);
			}
		});

	}

	/**
	 * Gestisce la ricerca di una tappa
	 * 
	 * @param context
	 * @param codice
	 */
	public static void cercaTappa(Context context, String codice)
	{
		// Se ho dimenticato di inserire il codice
		if ( codice.equals("") )
		{
			// Mostro un messaggio di errore
			AlertDialog dialog = new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.title_errore_ricerca))
					.setMessage(context.getResources().getString(R.string.testo_codice_vuoto))
					.setPositiveButton(context.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener()
					{
						// Cancels only the alert; the search dialog underneath stays open so the
						// user can type again.
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.cancel();
						}
					}).show();
		} else
		// Altrimenti cerco la tappa associata al codice
		{
			// The code goes to the lookup exactly as typed, with no trimming; only an exactly
			// empty string is caught above, so whitespace-only input reaches this lookup. The
			// lookup must return a non-null string, because the next check calls equals on it.
			String idTappa = OrtoBotanicoApplication.getIdTappaByCodice(codice);
			// Se il codice non corrisponde a nessuna tappa
			if ( idTappa.equals("") )
			{
				// Mostro un messaggio di errore
				AlertDialog dialog = new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.title_errore_ricerca))
						.setMessage(context.getResources().getString(R.string.testo_codice_non_trovato))
						.setPositiveButton(context.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener()
						{
							// Same alert handling as for an empty code; only the message differs.
							public void onClick(DialogInterface dialog, int whichButton)
							{
								dialog.cancel();
							}
						}).show();
			} else
			{
				// Altrimenti vado alla pagina di visualizzazione della tappa
				Intent intent = new Intent(context, LeggiInfoActivity.class);
				// These extra keys and values are the only data passed to LeggiInfoActivity: a
				// fixed pager index and the stop's nid.
				intent.putExtra("INDICE_VISUALIZZAZIONE_PAGER", 3);
				// Passo il nid dell'oggetto di cui devo visualizzare le informazioni
				intent.putExtra("NID", idTappa);
				// FLAG_ACTIVITY_NEW_TASK is not set, so the context must be an Activity or one
				// that wraps it, as the view contexts passed here do.
				context.startActivity(intent);
			}

		}
	}

}
