/*
 * Fills a RecyclerView with search results: the adapter inflates one row layout per holder and
 * hands each SearchResultItemModel to the holder's bind method. bind first hides the optional
 * sections, then branches on resultType. Plant rows get a colored line. Percorso rows get a color,
 * an optional highlighted block of stats and a plant counter. Tappa rows get a code letter colored
 * after the percorso whose categories hold the tappa's category. Screen sizes, typefaces, the
 * tassonomia and the local database all come from shared state in OrtoBotanicoApplication, and a
 * click reports the holder's layoutPosition to OnItemClickListener.
 */
package com.minotec.ortobotanicopd.search

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.minotec.ortobotanicopd.R
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication
import com.minotec.ortobotanicopd.model.InfoSuPercorso
import com.minotec.ortobotanicopd.utilities.Categoria
import com.minotec.ortobotanicopd.utilities.CategoriaTappa
import com.minotec.ortobotanicopd.utilities.CircleTransform
import com.minotec.ortobotanicopd.utilities.Percorso
import com.minotec.ortobotanicopd.utilities.Tappa
import com.minotec.ortobotanicopd.utilities.TassonomiaWSModel

/**
 * The adapter keeps a reference to the caller's list and reads it by index, so the caller must
 * notify the adapter after it changes the list. One listener instance is passed to every holder.
 */
class SearchResultAdapter(private val context: Context, private val list: MutableList<SearchResultItemModel>, private val onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<SearchResultAdapter.SearchresultViewHolder>() {

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchresultViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.search_result_item_layout, parent, false)
        return SearchresultViewHolder(v)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: SearchresultViewHolder, position: Int) {
        // The adapter's own context goes to bind for color lookups, string resources and database
        // access, rather than the parent's context.
        holder.bind(list[position], onItemClickListener, context)
    }

    override fun getItemCount(): Int {
        // The count comes straight from the shared list, so it must match whatever the adapter was
        // last notified of.
        return list.size
    }

    /**
     * The row views are looked up once when the holder is built. The stats views used only by
     * percorso and tappa rows are looked up again on every bind.
     */
    class SearchresultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView = itemView.findViewById<TextView>(R.id.searchResultItemText)
        private val imageView = itemView.findViewById<ImageView>(R.id.searchResultItemImage)
        private val lineView = itemView.findViewById<View>(R.id.searchResultItemLine)
        private val lineViewCat = itemView.findViewById<View>(R.id.searchResultItemLineSecond)
        private val rootForm = itemView.findViewById<LinearLayout>(R.id.rootForm)
        private val textViewLetteraTappa = itemView.findViewById<TextView>(R.id.textViewLettera)
        private val numberPlant = itemView.findViewById<RelativeLayout>(R.id.numberPlant)
        private val linearDataPercorso = itemView.findViewById<LinearLayout>(R.id.linearDataPercorso)

        /**
         * Typeface and size are set once here because they are the same for every row the holder
         * is reused for.
         */
        init {
            textView.typeface = OrtoBotanicoApplication.dinengsc
            textView.textSize = OrtoBotanicoApplication.mBigTextSize
        }

        fun bind(model: SearchResultItemModel, listener: OnItemClickListener, context: Context) {
            // The row height is 13% of the screen height, computed in integer math. For example,
            // 1920 * 13 / 100 = 249 px.
            rootForm.layoutParams.height = (OrtoBotanicoApplication.mHeightScreen * 13) / 100
            textView.text = model.text
            // Holders are recycled, so these sections are hidden on every bind. Without this, the
            // code letter or counters from an earlier percorso or tappa row would stay visible on
            // a plant row.
            textViewLetteraTappa.visibility = View.GONE
            numberPlant.visibility = View.GONE
            linearDataPercorso.visibility = View.GONE
            when (model.resultType) {
                SearchResultType.PIANTA -> {
                    // A stored plant color is kept without the leading '#', so one is added. An
                    // empty result falls back to model.colorHex. Either string must be a color
                    // that Color.parseColor accepts, or it throws IllegalArgumentException.
                    var colorPianta = OrtoBotanicoApplication.getColorPianta(model.id, context)
                    if (TextUtils.isEmpty(colorPianta)) {
                        lineView.setBackgroundColor(Color.parseColor(model.colorHex))
                    } else {
                        lineView.setBackgroundColor(Color.parseColor("#$colorPianta"))
                    }
                }
                SearchResultType.PERCORSO -> {
                    // PERCORSO rows require percorsoInfo to be set. The !! throws a
                    // NullPointerException when it is missing.
                    var percorso: Percorso = model.percorsoInfo!!.first
                    val colorPercorso: String = percorso.colore
                    // These counts feed both the highlighted block and the plain plant counter
                    // further down.
                    val numeroTappePianteOfPercorso: InfoSuPercorso = OrtoBotanicoApplication.getNumeroTappePianteOfPercorso(OrtoBotanicoApplication.tassonomia, percorso)
                    if (TextUtils.isEmpty(colorPercorso)) {
                        lineView.setBackgroundColor(Color.parseColor(model.colorHex))
                        lineViewCat.setBackgroundColor(Color.parseColor(model.colorHex))
                    } else {
                        lineView.setBackgroundColor(Color.parseColor("#$colorPercorso"))
                        lineViewCat.setBackgroundColor(Color.parseColor("#$colorPercorso"))
                    }
                    // The categories decide which of the two stat layouts can appear: the
                    // highlighted block needs at least one category, and the plain counter needs
                    // none.
                    val categorie: ArrayList<Categoria> = OrtoBotanicoApplication.getCategorieByIdPercorso(context, model.id)
                    // The block is shown only when percorso_in_evidenza is exactly the string "1"
                    // and the percorso has at least one category.
                    if (percorso!!.percorso_in_evidenza == "1" && categorie.size > 0) {
                        linearDataPercorso.visibility = View.VISIBLE
                        //Tappe
                        val imageViewTappe = itemView.findViewById<View>(R.id.imageViewTappe) as ImageView
                        // The icon is 5% by 6% of the screen width. On a 1080 px screen that gives
                        // 54 x 64 px, since 1080 * 6 / 100 is truncated from 64.8 to 64.
                        // centerInside keeps the aspect ratio within that box.
                        Picasso.get().load(percorso!!.icona_tappa ?: "")
                                .resize(OrtoBotanicoApplication.mWidthScreen * 5 / 100, OrtoBotanicoApplication.mWidthScreen * 6 / 100)
                                .centerInside()
                                .into(imageViewTappe)
                        val textViewNumeroTappe = itemView.findViewById<View>(R.id.textViewNumeroTappe) as TextView
                        textViewNumeroTappe.textSize = OrtoBotanicoApplication.mVeryUltraBigTextSize
                        textViewNumeroTappe.setTextColor(ContextCompat.getColor(context, R.color.black))
                        textViewNumeroTappe.typeface = OrtoBotanicoApplication.dinengsc
                        // The tappa count is shown as plain text, with no formatting or
                        // pluralization.
                        textViewNumeroTappe.text = "${numeroTappePianteOfPercorso.numero_tappe}"
                        val textViewTappe = itemView.findViewById<View>(R.id.textViewTappe) as TextView
                        textViewTappe.textSize = OrtoBotanicoApplication.mUltraSmallTextSize
                        textViewTappe.setTextColor(ContextCompat.getColor(context, R.color.black))
                        textViewTappe.typeface = OrtoBotanicoApplication.cuprum_regular
                        textViewTappe.text = context.resources.getString(R.string.textViewTappe)
                        //Piante
                        val imageViewPianteSec = itemView.findViewById<View>(R.id.imageViewPianteSec) as ImageView
                        // Setting the view height to the same 6% as the resize target keeps the
                        // square plant icon from being stretched by the row layout.
                        imageViewPianteSec.layoutParams.height = OrtoBotanicoApplication.mWidthScreen * 6 / 100
                        Picasso.get().load(percorso!!.icona_pianta ?: "")
                                .resize(OrtoBotanicoApplication.mWidthScreen * 6 / 100, OrtoBotanicoApplication.mWidthScreen * 6 / 100)
                                .centerInside()
                                .into(imageViewPianteSec)
                        val textViewNumeroPianteSec = itemView.findViewById<View>(R.id.textViewNumeroPianteSec) as TextView
                        textViewNumeroPianteSec.textSize = OrtoBotanicoApplication.mVeryUltraBigTextSize
                        textViewNumeroPianteSec.setTextColor(ContextCompat.getColor(context, R.color.black))
                        textViewNumeroPianteSec.typeface = OrtoBotanicoApplication.dinengsc
                        textViewNumeroPianteSec.text = "${numeroTappePianteOfPercorso.numero_piante}"
                        val textViewPianteSec = itemView.findViewById<View>(R.id.textViewPianteSec) as TextView
                        textViewPianteSec.textSize = OrtoBotanicoApplication.mUltraSmallTextSize
                        textViewPianteSec.setTextColor(ContextCompat.getColor(context, R.color.black))
                        textViewPianteSec.typeface = OrtoBotanicoApplication.cuprum_regular
                        textViewPianteSec.text = context.resources.getString(R.string.textViewPiante)
                        //Tempo
                        val imageViewTempo = itemView.findViewById<View>(R.id.imageViewTempo) as ImageView
                        Picasso.get().load(percorso!!.icona_durata ?: "")
                                .resize(OrtoBotanicoApplication.mWidthScreen * 5 / 100, OrtoBotanicoApplication.mWidthScreen * 6 / 100)
                                .centerInside()
                                .into(imageViewTempo)
                        val textViewNumeroTempo = itemView.findViewById<View>(R.id.textViewNumeroTempo) as TextView
                        textViewNumeroTempo.textSize = OrtoBotanicoApplication.mVeryUltraBigTextSize
                        textViewNumeroTempo.setTextColor(ContextCompat.getColor(context, R.color.black))
                        textViewNumeroTempo.typeface = OrtoBotanicoApplication.dinengsc
                        // The durata value is shown as stored, and the label below appends " min",
                        // so durata is expected to be a number of minutes in text form.
                        textViewNumeroTempo.text = percorso!!.durata
                        val textViewMin = itemView.findViewById<View>(R.id.textViewMin) as TextView
                        textViewMin.textSize = OrtoBotanicoApplication.mSmallTextSize
                        textViewMin.setTextColor(ContextCompat.getColor(context, R.color.black))
                        textViewMin.typeface = OrtoBotanicoApplication.dinengsc
                        textViewMin.text = " min"
                        val textViewTempo = itemView.findViewById<View>(R.id.textViewTempo) as TextView
                        textViewTempo.textSize = OrtoBotanicoApplication.mUltraSmallTextSize
                        textViewTempo.setTextColor(ContextCompat.getColor(context, R.color.black))
                        textViewTempo.typeface = OrtoBotanicoApplication.cuprum_regular
                        textViewTempo.text = context.getString(R.string.textViewTempo)
                    } else {
                        linearDataPercorso.visibility = View.GONE
                    }
                    // The plain plant counter is configured for every percorso row, but
                    // numberPlant only becomes visible under the condition checked below.
                    val imageViewPiante = itemView.findViewById<View>(R.id.imageViewPiante) as ImageView
                    imageViewPiante.layoutParams.height = OrtoBotanicoApplication.mWidthScreen * 6 / 100
                    Picasso.get().load(percorso.icona_pianta ?: "")
                            .resize(OrtoBotanicoApplication.mWidthScreen * 6 / 100, OrtoBotanicoApplication.mWidthScreen * 6 / 100)
                            .centerInside()
                            .into(imageViewPiante)
                    val textViewNumeroPiante = itemView.findViewById<View>(R.id.textViewNumeroPiante) as TextView
                    textViewNumeroPiante.textSize = OrtoBotanicoApplication.mVeryUltraBigTextSize
                    textViewNumeroPiante.setTextColor(Color.parseColor("#000000"))
                    textViewNumeroPiante.typeface = OrtoBotanicoApplication.dinengsc
                    val textViewPiante = itemView.findViewById<View>(R.id.textViewPiante) as TextView
                    // If reading the count throws, the text falls back to "0". numberPlant stays
                    // hidden in that case because of the reset at the top of bind.
                    try {
                        val numeroPiante: Int = numeroTappePianteOfPercorso.numero_piante
                        // With 12 plants and 0 categories, the counter shows "12". With 12 plants
                        // and 2 categories, it stays hidden, so it never appears together with the
                        // highlighted block.
                        if (numeroPiante > 0 && categorie.size == 0) {
                            textViewNumeroPiante.text = "" + numeroPiante
                            numberPlant.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                        textViewNumeroPiante.text = "0"
                    }
                    textViewPiante.textSize = OrtoBotanicoApplication.mVerySmallTextSize
                    textViewPiante.setTextColor(Color.parseColor("#000000"))
                    textViewPiante.typeface = OrtoBotanicoApplication.cuprum_regular
                    textViewPiante.text = context.resources.getString(R.string.textViewPiante)
                }
                SearchResultType.TAPPA -> {
                    // Only tappa rows show the code letter. It uses the same font and size as the
                    // row title.
                    textViewLetteraTappa.visibility = View.VISIBLE
                    textViewLetteraTappa.typeface = OrtoBotanicoApplication.dinengsc
                    textViewLetteraTappa.textSize = OrtoBotanicoApplication.mBigTextSize
                    var colorCategoria = ""
                    // model.id must hold a number here. toInt throws NumberFormatException
                    // otherwise.
                    var categoriaTappa: CategoriaTappa = OrtoBotanicoApplication.dbLocaleManager.getCategoriaIdByTappaId(model.id.toInt())
                    var percorso: Percorso? = null
                    // When the in-memory tassonomia is null, the copy saved in preferences is read
                    // instead.
                    val tassonomiaWSModel: TassonomiaWSModel = if (OrtoBotanicoApplication.tassonomia == null) {
                        OrtoBotanicoApplication.getTassonomiaObjFromPrefs(context)
                    } else {
                        OrtoBotanicoApplication.tassonomia!!
                    }
                    // The first percorso whose categorie contains the tappa's category id, in text
                    // form, supplies both the color and the icon. If none matches, the color stays
                    // empty and percorso stays null.
                    for (percorsoIt in tassonomiaWSModel.percorsi) {
                        if (percorsoIt.categorie.contains("" + categoriaTappa.categoria_id)) {
                            colorCategoria = percorsoIt.colore
                            percorso = percorsoIt
                            break
                        }
                    }
                    // The fallback to model.colorHex is applied to both the line and the letter,
                    // so the two always share one color.
                    if (TextUtils.isEmpty(colorCategoria)) {
                        lineView.setBackgroundColor(Color.parseColor(model.colorHex))
                        textViewLetteraTappa.setTextColor(Color.parseColor(model.colorHex))
                    } else {
                        lineView.setBackgroundColor(Color.parseColor("#$colorCategoria"))
                        textViewLetteraTappa.setTextColor(Color.parseColor("#$colorCategoria"))
                    }

                    val tappa: Tappa? = model.tappa
                    // A missing tappa or code leaves the letter empty, so no stale code from a
                    // recycled row remains.
                    textViewLetteraTappa.text = tappa?.codice ?: ""

                    val imageViewPiante = itemView.findViewById<View>(R.id.imageViewPiante) as ImageView
                    imageViewPiante.layoutParams.height = OrtoBotanicoApplication.mWidthScreen * 6 / 100
                    // The plant icon comes from the percorso matched above, not from the tappa
                    // itself.
                    Picasso.get().load(percorso?.icona_pianta)
                            .resize(OrtoBotanicoApplication.mWidthScreen * 6 / 100, OrtoBotanicoApplication.mWidthScreen * 6 / 100)
                            .centerInside()
                            .into(imageViewPiante)
                    val textViewNumeroPiante = itemView.findViewById<View>(R.id.textViewNumeroPiante) as TextView
                    textViewNumeroPiante.textSize = OrtoBotanicoApplication.mVeryUltraBigTextSize
                    textViewNumeroPiante.setTextColor(Color.parseColor("#000000"))
                    textViewNumeroPiante.typeface = OrtoBotanicoApplication.dinengsc
                    val textViewPiante = itemView.findViewById<View>(R.id.textViewPiante) as TextView
                    try {
                        // The number shown is the size of the plant list returned for this tappa.
                        // The counter is made visible only when that list is not empty.
                        val pianteByTappa = OrtoBotanicoApplication.getPianteByTappa(model.tappa)
                        if (pianteByTappa.size > 0) {
                            textViewNumeroPiante.text = "" + pianteByTappa.size
                            numberPlant.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                        textViewNumeroPiante.text = "0"
                    }
                    textViewPiante.textSize = OrtoBotanicoApplication.mVerySmallTextSize
                    textViewPiante.setTextColor(Color.parseColor("#000000"))
                    textViewPiante.typeface = OrtoBotanicoApplication.cuprum_regular
                    textViewPiante.text = context.resources.getString(R.string.textViewPiante)
                }
            }
            // The circular thumbnail is 15% of the screen width on both sides, e.g. 162 x 162 px
            // on a 1080 px wide screen. A blank image string clears the view instead.
            if (!model.image.isBlank()) {
                Picasso.get().load(model.image)
                        .resize(OrtoBotanicoApplication.mWidthScreen * 15 / 100, OrtoBotanicoApplication.mWidthScreen * 15 / 100)
                        .transform(CircleTransform())
                        .into(imageView)
            } else {
                // Cancelling first stops an earlier request for this recycled view from delivering
                // an old image after the view has been cleared.
                Picasso.get().cancelRequest(imageView)
                imageView.setImageDrawable(null)
            }
            // A new listener replaces the previous one on every bind. layoutPosition is read at
            // click time, so it reflects the row's position after any layout changes rather than
            // the position it was bound at.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.onItemClick(layoutPosition)
                }
            })
        }
    }

    /**
     * The receiver gets only a position and must map it back to the adapter's list itself.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
