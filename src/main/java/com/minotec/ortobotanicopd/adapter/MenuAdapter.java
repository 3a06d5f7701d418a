/*
 * Fills a menu list from a list of MenuElement objects: each row is inflated from
 * menu_adapter_item, and its child views are cached in a ViewHolder stored as the row's tag.
 * getView first picks the row background by comparing the position with
 * MenuFragment.position_menu_item_selected. It then hands the element to setElementById, which
 * sizes the row and icon from OrtoBotanicoApplication's screen width and text sizes.
 * setElementById chooses the icon by element id: ids 100 to 103 get bundled drawables, and every
 * other id loads its info.icona through DrawableManager. Id 102 also shows a badge with the size
 * of OrtoBotanicoApplication.listTappeNotificheNONLette.
 */
package com.minotec.ortobotanicopd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minotec.ortobotanicopd.R;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.fragment.MenuFragment;
import com.minotec.ortobotanicopd.model.MenuElement;
import com.minotec.ortobotanicopd.utilities.DrawableManager;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

    /**
     * The adapter keeps the caller's list reference, so count, items and ids follow later changes
     * to that list once the list view is refreshed.
     */
    public ArrayList<MenuElement> array_menu_elements;

    public Context context;

    /**
     * Used only for elements whose id has no bundled drawable, which fall to the default branch in
     * setElementById.
     */
    private DrawableManager dMan;

    public MenuAdapter(Context c, ArrayList<MenuElement> menuElements){

        this.context = c;
        this.array_menu_elements = menuElements;

        dMan = new DrawableManager();

    }

    @Override
    public int getCount() {
        return this.array_menu_elements.size();
    }

    @Override
    public Object getItem(int position) {
        return this.array_menu_elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the element's own id rather than the position, so ids stay tied to menu entries.
        return this.array_menu_elements.get(position).id;
    }

    /**
     * Caches the row's child views so that a reused row skips the findViewById lookups.
     */
    static class ViewHolder {

        RelativeLayout layoutMenuItem;

        TextView textViewNomeElemento;

        RelativeLayout layoutIconaTesto;

        ImageView imageViewIconaElemento;

        TextView textViewNumeroNotifiche;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A row is reused only when it was built for this same position, whose number was stored
        // as its view id below; otherwise a fresh row is inflated. For example, a recycled row
        // from position 3 offered for position 0 is dropped and a new one is made.
        if(convertView == null || (convertView != null && convertView.getId() != position)){

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.menu_adapter_item, parent, false);

            holder = new ViewHolder();

            holder.layoutMenuItem = (RelativeLayout) convertView.findViewById(R.id.layoutMenuItem);

            holder.textViewNomeElemento = (TextView) convertView.findViewById(R.id.textViewNomeElemento);

            holder.layoutIconaTesto = (RelativeLayout) convertView.findViewById(R.id.layoutIconaTesto);

            holder.imageViewIconaElemento = (ImageView) convertView.findViewById(R.id.imageViewIconaElemento);

            holder.textViewNumeroNotifiche = (TextView)convertView.findViewById(R.id.textViewNumeroNotifiche);

            // Stores the position as the view id, which the reuse check above compares against.
            convertView.setId(position);

            convertView.setTag(holder);

        }else{

            holder = (ViewHolder) convertView.getTag();

        }

        //Quando selezioni un menu item lo shading è visibile, mentre quando passi da un menu item ad un altro lo shading deve essere tolto
        if(position == MenuFragment.position_menu_item_selected){

            // Fade bar color
            holder.layoutMenuItem.setBackgroundColor(Color.parseColor("#22000000"));

        }else{

            // Unselected rows get the selector drawable back, replacing any flat color a reused
            // row may still carry.
            holder.layoutMenuItem.setBackgroundResource(R.drawable.selector_menu);

        }

        // Content is applied on every call, whether the row is new or reused.
        setElementById(holder, this.array_menu_elements.get(position));

        return convertView;

    }

    /**
     * Assegna i valori agli elementi della lista del menù
     *
     * @param holder
     * @param menuElement
     */
    private void setElementById(ViewHolder holder, MenuElement menuElement){

        // Row height comes from the application-wide constant and overrides the layout's value on
        // each bind.
        holder.layoutMenuItem.getLayoutParams().height = OrtoBotanicoApplication.ALTEZZA_MENU_ADAPTER_ITEM;

        if(menuElement.id == 102){

            //Solo per Notifiche
            holder.textViewNumeroNotifiche.setVisibility(View.VISIBLE);

            holder.textViewNumeroNotifiche.setTextColor(context.getResources().getColor(R.color.white));

            holder.textViewNumeroNotifiche.setTextSize(OrtoBotanicoApplication.mVerySmallTextSize);

            // The badge text is the number of unread stops, e.g. three unread gives "3".
            holder.textViewNumeroNotifiche.setText(OrtoBotanicoApplication.listTappeNotificheNONLette.size() + "");

        }else{

            holder.textViewNumeroNotifiche.setVisibility(View.GONE);

        }

        holder.textViewNomeElemento.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);

        holder.textViewNomeElemento.setTextColor(context.getResources().getColor(R.color.white));

        holder.textViewNomeElemento.setTypeface(OrtoBotanicoApplication.cuprum_regular);

        holder.textViewNomeElemento.setText(menuElement.info.titolo);

        // The default icon side is 8% of screen width with integer division, e.g. 1080 px gives 86
        // px; some cases below override it.
        holder.imageViewIconaElemento.getLayoutParams().width = (OrtoBotanicoApplication.mWidthScreen * 8) / 100;

        holder.imageViewIconaElemento.getLayoutParams().height = (OrtoBotanicoApplication.mWidthScreen * 8) / 100;

        switch (menuElement.id){

            case 102:

                holder.imageViewIconaElemento.setImageResource(R.drawable.icona_menu_notifiche);

                break;

            case 101:

                holder.imageViewIconaElemento.setImageResource(R.drawable.icona_menu_profilo);

                // The profile icon is shrunk to 7% of screen width, e.g. 1080 px gives 75 px.
                holder.imageViewIconaElemento.getLayoutParams().width = (OrtoBotanicoApplication.mWidthScreen * 7) / 100;

                holder.imageViewIconaElemento.getLayoutParams().height = (OrtoBotanicoApplication.mWidthScreen * 7) / 100;

                break;

            case 103:

                holder.imageViewIconaElemento.setImageResource(R.drawable.icona_menu_impostazioni);

                break;

            case 100:

                holder.imageViewIconaElemento.getLayoutParams().width = (OrtoBotanicoApplication.mWidthScreen * 8) / 100;

                // Height is the 8% side scaled by 0.9482 and truncated, e.g. 1080 px gives 86,
                // then 81.
                holder.imageViewIconaElemento.getLayoutParams().height = (int)((OrtoBotanicoApplication.mWidthScreen * 8) / 100 * 0.9482);

                holder.imageViewIconaElemento.setImageResource(R.drawable.icona_menu_home);

                break;

            default:

                // Any other id loads its icona through DrawableManager with a size of 7% of screen
                // width, while the 8% layout size set above stays on the view.
                dMan.fetchDrawableOnThreadMenu(menuElement.info.icona, holder.imageViewIconaElemento, (OrtoBotanicoApplication.mWidthScreen * 7) / 100);

                break;

        }

    }

}
