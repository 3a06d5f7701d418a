/*
 * Shows one row per Tappa in the shared static OrtoBotanicoApplication.listTappeNotifiche rather
 * than in a list held by the adapter, so the count and the rows follow whatever that list holds
 * when the list view asks. Each row shows the stop name, a fixed "in tappa" label and, when the
 * stop has a percorso, the route icon and name. The title is bold for unread stops. Row views are
 * cached in a ViewHolder tag and reused only for the position they were built for.
 */
package com.minotec.ortobotanicopd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minotec.ortobotanicopd.R;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.utilities.DrawableManager;
import com.minotec.ortobotanicopd.utilities.Tappa;

public class NotificheAdapter extends BaseAdapter {

    public Context context;

    private DrawableManager dMan;

    public NotificheAdapter(Context c){

        this.context = c;

        this.dMan = new DrawableManager();

    }

    @Override
    public int getCount() {
        // Returns zero when the shared list is null, so no row is requested before the list
        // exists.
        return OrtoBotanicoApplication.listTappeNotifiche != null ? OrtoBotanicoApplication.listTappeNotifiche.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; rows are read from the shared list by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    /**
     * Caches the row's child views so that a reused row skips the findViewById lookups.
     */
    static class ViewHolder {

        RelativeLayout layoutNotificheItem;

        TextView textViewTitoloNotifica;

        ImageView imageViewInTappa;

        TextView textViewInTappa;

        TextView textViewTappa;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Same reuse rule as the menu adapter: a row is reused only when its stored id equals this
        // position, and otherwise a new row is inflated.
        if(convertView == null || (convertView != null && convertView.getId() != position)){

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.notifiche_adapter_item, parent, false);

            holder = new ViewHolder();

            holder.layoutNotificheItem = (RelativeLayout) convertView.findViewById(R.id.layoutNotificheItem);

            holder.textViewTitoloNotifica = (TextView) convertView.findViewById(R.id.textViewTitoloNotifica);

            holder.imageViewInTappa = (ImageView) convertView.findViewById(R.id.imageViewInTappa);

            holder.textViewInTappa = (TextView) convertView.findViewById(R.id.textViewInTappa);

            holder.textViewTappa = (TextView) convertView.findViewById(R.id.textViewTappa);

            // Stores the position as the view id, for the reuse check above.
            convertView.setId(position);

            convertView.setTag(holder);

        }else{

            holder = (ViewHolder) convertView.getTag();

        }

        // Reads the stop straight from the shared list; getCount keeps position below its size.
        Tappa tappa = OrtoBotanicoApplication.listTappeNotifiche.get(position);

        holder.textViewTitoloNotifica.setTextSize(OrtoBotanicoApplication.mUltraBigTextSize);

        holder.textViewTitoloNotifica.setTextColor(context.getResources().getColor(R.color.black));

        // The face is set on both branches, so a reused row never keeps a previous stop's read
        // state.
        if(tappa.isLetta){
            holder.textViewTitoloNotifica.setTypeface(OrtoBotanicoApplication.cuprum_regular);
        }else{
            holder.textViewTitoloNotifica.setTypeface(OrtoBotanicoApplication.cuprum_bold);
        }

        holder.textViewTitoloNotifica.setText(tappa.nome);

        holder.textViewInTappa.setTextSize(OrtoBotanicoApplication.mBigTextSize);

        holder.textViewInTappa.setTextColor(context.getResources().getColor(R.color.grigio_testo_edit_text));

        // The label text is fixed and the same for every row.
        holder.textViewInTappa.setText(context.getResources().getString(R.string.in_tappa));

        // Without a percorso, the icon and the route name are cleared, so a reused row does not
        // keep the previous stop's route.
        if(tappa.percorso != null){

            // The route icon is requested from DrawableManager with a size of 7% of screen width,
            // e.g. 1080 px gives 75 px.
            dMan.fetchDrawableOnThreadMenu(tappa.percorso.icona_percorso_notifiche, holder.imageViewInTappa, (OrtoBotanicoApplication.mWidthScreen * 7) / 100);

            holder.textViewTappa.setTextSize(OrtoBotanicoApplication.mBigTextSize);

            holder.textViewTappa.setTypeface(OrtoBotanicoApplication.cuprum_regular);

            holder.textViewTappa.setTextColor(context.getResources().getColor(R.color.black));

            holder.textViewTappa.setText(tappa.percorso.nome);

        } else {
            holder.imageViewInTappa.setImageDrawable(null);
            holder.textViewTappa.setText("");
        }

        return convertView;

    }

}
