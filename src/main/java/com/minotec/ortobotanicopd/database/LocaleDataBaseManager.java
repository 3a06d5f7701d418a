/*
 * Reads and writes a local SQLite database that holds categories, stops and plants, the link
 * tables categoria_tappe and tappa_piante, and per-stop flags in tappe_notifiche. The database is
 * reached through LocaleDataBaseHelper. Each reader builds a selection string and calls
 * database.query with a column array from the helper. It then walks the cursor from first row to
 * after-last and turns each row into a model object with mapCategoriaObject, mapTappaObject or
 * mapPiantaObject; all three pass coordinates through buildLocationModel. Each writer copies model
 * fields into ContentValues at the same column indexes its mapper reads, so the two sides must
 * change together. open must be called, and must succeed, before any other method, because they
 * all use the database field that open sets.
 */
package com.minotec.ortobotanicopd.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.minotec.ortobotanicopd.model.LocationModel;
import com.minotec.ortobotanicopd.utilities.Categoria;
import com.minotec.ortobotanicopd.utilities.CategoriaTappa;
import com.minotec.ortobotanicopd.utilities.Pianta;
import com.minotec.ortobotanicopd.utilities.Tappa;
import com.minotec.ortobotanicopd.utilities.TappaNotifica;
import com.minotec.ortobotanicopd.utilities.TappaPianta;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class LocaleDataBaseManager {

    public static final String TAG = "LocaleDataBaseManager";

    /**
     * Set only by open. It stays null until an open succeeds, and close does not clear it.
     */
    private SQLiteDatabase database;
    /**
     * Built once in the constructor; open asks it to create and then open the database, and close
     * delegates to it.
     */
    private LocaleDataBaseHelper dbHelper;

    /**
     * Only builds the helper; no database access happens until open is called.
     */
    public LocaleDataBaseManager(Context context) {
        dbHelper = new LocaleDataBaseHelper(context);
    }

    public void open() {
        try {
            // createDataBase runs before openDataBase so the database exists when it is opened. If
            // either step throws, the exception is only logged and database keeps its earlier
            // value (null on a first call), so later queries fail on it.
            dbHelper.createDataBase();
            database = dbHelper.openDataBase();
        } catch (Exception sqle) {
            Log.w(TAG, "open database exception", sqle);
        }
    }

    public void close() {
        // Closes through the helper while the database field still refers to the closed handle, so
        // open must be called again before further queries.
        dbHelper.close();
    }

    /** Query Categorie **/
    public ArrayList<Categoria> getCategorieById(ArrayList<Integer> ids) {
        // Builds a comma-separated id list and fetches the matching categories sorted ascending by
        // column 2 (ordine). ids must hold at least one element: with none, stringIds stays empty
        // and substring(0, -1) throws. Example: [3, 7, 12] becomes "3,7,12," and then "3,7,12",
        // giving the selection "<column 0> in ( 3,7,12)". Ids with no row are simply absent from
        // the result, and the list follows the sort, not the order of ids.
        String stringIds = "";
        for(Integer id : ids) stringIds += id + ",";
        stringIds = stringIds.substring(0, stringIds.length() - 1); //Rimuovi l'ultima virgola
        Cursor cursor = database.query("categorie",
                LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE,
                LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[0] + " in ( " + stringIds + ")", null, null, null, LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[2] + " ASC");
        ArrayList<Categoria> categorie = new ArrayList<>();
        // This moveToFirst / isAfterLast / moveToNext walk also covers an empty cursor: with zero
        // rows isAfterLast is already true, so the body never runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            categorie.add(mapCategoriaObject(cursor));
            cursor.moveToNext();
        }
        // Each reader closes its cursor before returning, since the returned list holds the values
        // already read out of it.
        cursor.close();
        return categorie;
    }

    /**
     * Uses the same id list as getCategorieById, with the same one-element minimum, but also
     * requires column 10 (read into tipo_categoria) to be greater than 0. It has no ORDER BY, so
     * rows come back in whatever order SQLite returns.
     */
    public ArrayList<Categoria> getCategorieByIdAndTipo(ArrayList<Integer> ids) {
        String stringIds = "";
        for(Integer id : ids) stringIds += id + ",";
        stringIds = stringIds.substring(0, stringIds.length() - 1);

        Cursor cursor = database.query("categorie",
                LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE,
                LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[0] + " in ( " + stringIds + ") AND " + LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[10] + " > 0", null, null, null, null);
        ArrayList<Categoria> categorie = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            categorie.add(mapCategoriaObject(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return categorie;
    }

    /**
     * Reads the category row at the cursor's current position, finding each column by name, so it
     * works for any query that selected COLUMNS_TABLE_CATEGORIE. nid is read with getInt and
     * stored as a String; the other text columns are copied as strings. Columns 12 and 13 are
     * latitude and longitude and pass through buildLocationModel, so a (0.0, 0.0) pair gives a
     * null location. The cursor is not moved here; the caller advances it.
     */
    @NotNull
    private Categoria mapCategoriaObject(Cursor cursor) {
        Categoria categoria = new Categoria();
        categoria.nid = "" + cursor.getInt(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[0]));
        categoria.nome = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[1]));
        categoria.ordine = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[2]));
        categoria.codice = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[3]));
        categoria.mappaX = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[4]));
        categoria.mappaY = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[5]));
        categoria.immagine_principale = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[6]));
        categoria.tappeString = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[7]));
        categoria.iBeaconString = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[8]));
        categoria.timestamp = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[9]));
        categoria.tipo_categoria = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[10]));
        categoria.descrizione = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[11]));
        // getDouble returns a primitive that is boxed here, so these values are never null when
        // they reach buildLocationModel.
        Double mappaLat = cursor.getDouble(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[12]));
        Double mappaLon = cursor.getDouble(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[13]));
        LocationModel location = buildLocationModel(mappaLat, mappaLon);
        categoria.setLocationModel(location);
        return categoria;

    }

    /**
     * Inserts each category as its own row, with no transaction, so rows written before a failing
     * one stay written. Returns the row id of the last insert cast to int. That is 0 for an empty
     * list and -1 if the last insert failed, because SQLiteDatabase.insert reports errors by
     * returning -1.
     */
    public int insertCategorie(ArrayList<Categoria> categorie) {
        long id = 0;
        for (Categoria item : categorie) {
            ContentValues values = new ContentValues();
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[0], item.nid);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[1], item.nome);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[2], item.ordine);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[3], item.codice);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[4], item.mappaX);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[5], item.mappaY);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[6], item.immagine_principale);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[7], item.tappeString);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[8], item.iBeaconString);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[9], item.timestamp);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[10], item.tipo_categoria);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[11], item.descrizione);
            LocationModel locationModel = item.getLocationModel();
            // Without a location, columns 12 and 13 are left out of the insert rather than written
            // as 0.0.
            if (locationModel != null) {
                values.put(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[12], locationModel.getLat());
                values.put(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE[13], locationModel.getLon());
            }
            id = database.insert("categorie", null, values);
        }
        return (int) id;
    }
    /** Query Tappe **/
    public ArrayList<Tappa> getTappeById(ArrayList<Integer> ids) {
        // Follows the same steps as getCategorieById on the tappe table. At least one id is
        // required, the result is sorted ascending by column 2, and ids without a row are dropped.
        String stringIds = "";
        for(Integer id : ids){
            stringIds += id + ",";
        }
        stringIds = stringIds.substring(0, stringIds.length() - 1);
        Cursor cursor = database.query("tappe",
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE,
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[0] + " in ( " + stringIds + ")", null, null, null, LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[2] + " ASC");
        ArrayList<Tappa> tappe = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tappe.add(mapTappaObject(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return tappe;
    }

    public ArrayList<Tappa> getTappeByCodice(String codice) {
        // Matches column 3 (codice) case-insensitively through COLLATE NOCASE, with the value
        // bound as a ? argument rather than placed in the SQL text. String.valueOf turns a null
        // codice into the text "null", which is then matched literally. The list can hold several
        // stops if they share a code, or be empty.
        Cursor cursor = database.query("tappe",
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE,
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[3] + " = ? COLLATE NOCASE ", new String[]{String.valueOf(codice)}, null, null, null);
        ArrayList<Tappa> tappe = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tappe.add(mapTappaObject(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return tappe;
    }

    public ArrayList<Tappa> getTappe() {
        // With null selection and null order this returns every stop, in table order.
        Cursor cursor = database.query("tappe",
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE,
                null, null, null, null, null);
        ArrayList<Tappa> tappe = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tappe.add(mapTappaObject(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return tappe;
    }

    /**
     * Works like insertCategorie for stops: one insert per item, no transaction, and the last row
     * id returned as int (0 for an empty list). The column indexes here must match those read in
     * mapTappaObject, with latitude at 14 and longitude at 15.
     */
    public int insertTappe(ArrayList<Tappa> tappe) {
        long id = 0;
        for (Tappa item : tappe) {
            ContentValues values = new ContentValues();
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[0], item.nid);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[1], item.nome);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[2], item.ordine);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[3], item.codice);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[4], item.mappaX);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[5], item.mappaY);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[6], item.immagine_principale);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[7], item.immagine_notifica);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[8], item.pianteString);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[9], item.iBeaconString);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[10], item.timestamp);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[11], item.descrizione);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[12], item.urlVideoLis);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[13], item.urlPercorsoSonoro);
            LocationModel locationModel = item.getLocationModel();
            if (locationModel != null) {
                values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[14], locationModel.getLat());
                values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[15], locationModel.getLon());
            }
            id = database.insert("tappe", null, values);
        }
        return (int) id;
    }

    public ArrayList<Pianta> getPianteById(ArrayList<Integer> ids) {
        // Follows the same steps as getCategorieById on the Piante table, sorted ascending by
        // column 2. At least one id is required, or the substring below throws.
        String stringIds = "";
        for(Integer id : ids){
            stringIds += id + ",";
        }
        stringIds = stringIds.substring(0, stringIds.length() - 1);
        Cursor cursor = database.query("Piante",
                LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE,
                LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[0] + " in ( " + stringIds + ")", null, null, null, LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[2] + " ASC");
        ArrayList<Pianta> piante = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            piante.add(mapPiantaObject(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return piante;
    }

    /**
     * Maps a Piante row the same way mapCategoriaObject does; here the coordinates are at indexes
     * 9 and 10. They are read before the text columns 11 to 13, which is harmless because every
     * read looks up its column index by name rather than relying on cursor order.
     */
    @NotNull
    private Pianta mapPiantaObject(Cursor cursor) {
        Pianta pianta = new Pianta();
        pianta.nid = "" + cursor.getInt(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[0]));
        pianta.nome = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[1]));
        pianta.ordine = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[2]));
        pianta.codice = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[3]));
        pianta.regioniString = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[4]));
        pianta.icona = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[5]));
        pianta.timestamp = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[6]));
        pianta.urlVideoLis = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[7]));
        pianta.urlPercorsoSonoro = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[8]));
        Double mappaLat = cursor.getDouble(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[9]));
        Double mappaLon = cursor.getDouble(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[10]));
        LocationModel location = buildLocationModel(mappaLat, mappaLon);
        pianta.setLocationModel(location);
        pianta.nomeScientifico = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[11]));
        pianta.famiglia = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[12]));
        pianta.descrizione = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[13]));
        return pianta;

    }

    /**
     * Returns null for a missing or all-zero coordinate pair and a LocationModel otherwise. Only
     * the pair being both zero counts as absent: (0.0, 12.5) still produces a location. The null
     * test covers null boxes, which the mappers in this class never pass.
     */
    private LocationModel buildLocationModel(Double mappaLat, Double mappaLon) {
        if (mappaLat == null || mappaLon == null) return null;
        if (mappaLat.doubleValue() == 0.0 && mappaLon.doubleValue() == 0.0) return null;
        return new LocationModel(mappaLat, mappaLon);
    }

    /** Query Piante **/
    public ArrayList<Pianta> getPiante() {
        // Returns every plant row, with no filter and no ORDER BY.
        Cursor cursor = database.query("Piante",
                LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE,
                null, null, null, null, null);
        ArrayList<Pianta> piante = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            piante.add(mapPiantaObject(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return piante;
    }

    /**
     * Passes query straight through as the WHERE clause, with no bound arguments and no ordering.
     * A null query selects every category. The caller must write the clause using the real column
     * names from COLUMNS_TABLE_CATEGORIE.
     */
    public ArrayList<Categoria> queryCategorie(String query) {
        ArrayList<Categoria> categorie = new ArrayList<>(); //Declare array for categorie
        Cursor cursor = database.query("categorie",
                LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIE,
                query, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            categorie.add(mapCategoriaObject(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return categorie;
    }

    /**
     * Same as queryCategorie but on the Piante table, mapped through mapPiantaObject.
     */
    public ArrayList<Pianta> queryPiante(String query) {
        ArrayList<Pianta> piante = new ArrayList<>(); //Declare array for piante
        Cursor cursor = database.query("Piante",
                LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE,
                query, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            piante.add(mapPiantaObject(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return piante;
    }

    /**
     * Same as queryCategorie but on the tappe table, mapped through mapTappaObject.
     */
    public ArrayList<Tappa> queryTappe(String query) {
        ArrayList<Tappa> tappe = new ArrayList<>(); //Declare array for tappe

        Cursor cursor = database.query("tappe",
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE,
                query, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tappe.add(mapTappaObject(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return tappe;
    }

    /**
     * Looks in tappa_piante for rows whose column 1 equals piantaId and returns column 0 of the
     * last matching row. If the plant is linked to several stops, earlier matches are overwritten
     * and only the last one survives. Returns 0 when no row matches.
     */
    public int getTappaByPiantaId(int piantaId) {
        Cursor cursor = database.query("tappa_piante",
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPA_PIANTE,
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPA_PIANTE[1] + " = " + piantaId, null, null, null, null);
        int tappaId = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tappaId = cursor.getInt(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPA_PIANTE[0]));
            cursor.moveToNext();
        }
        cursor.close();
        return tappaId;
    }


    /**
     * Returns every notification row as a TappaNotifica holding tappa_id and letta, in table
     * order.
     */
    public ArrayList<TappaNotifica> getTappeNotificaAll() {
        Cursor cursor = database.query("tappe_notifiche",
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE,
                null, null, null, null, null);
        ArrayList<TappaNotifica> tappe = new ArrayList<>();
        TappaNotifica tappaNotifica = new TappaNotifica();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // A new object is needed for each row. Reusing the instance made before the loop would
            // put the same object in the list several times, all showing the last row. That
            // earlier instance is never added to the list.
            tappaNotifica = new TappaNotifica();
            tappaNotifica.tappa_id = cursor.getInt(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE[0]));
            tappaNotifica.letta = cursor.getInt(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE[1]));
            tappe.add(tappaNotifica);
            cursor.moveToNext();
        }
        cursor.close();
        return tappe;
    }

    /**
     * Same as getTappeNotificaAll, but keeps only rows whose letta column equals 1.
     */
    public ArrayList<TappaNotifica> getTappeNotificaLette() {
        Cursor cursor = database.query("tappe_notifiche",
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE,
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE[1] + " = 1", null, null, null, null);
        ArrayList<TappaNotifica> tappe = new ArrayList<>();
        TappaNotifica tappaNotifica = new TappaNotifica();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tappaNotifica = new TappaNotifica();
            tappaNotifica.tappa_id = cursor.getInt(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE[0]));
            tappaNotifica.letta = cursor.getInt(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE[1]));
            tappe.add(tappaNotifica);
            cursor.moveToNext();
        }
        cursor.close();
        return tappe;
    }

    /**
     * Same as getTappeNotificaAll, but keeps only rows whose letta column equals 0.
     */
    public ArrayList<TappaNotifica> getTappeNotificaNonLette() {
        Cursor cursor = database.query("tappe_notifiche",
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE,
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE[1] + " = 0", null, null, null, null);
        ArrayList<TappaNotifica> tappe = new ArrayList<>();
        TappaNotifica tappaNotifica = new TappaNotifica();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tappaNotifica = new TappaNotifica();
            tappaNotifica.tappa_id = cursor.getInt(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE[0]));
            tappaNotifica.letta = cursor.getInt(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE[1]));
            tappe.add(tappaNotifica);
            cursor.moveToNext();
        }
        cursor.close();
        return tappe;
    }

    /**
     * Returns the notification rows for one stop id, or an empty list if it has none.
     * insertTappaNotifica relies on this result to decide whether a row already exists.
     */
    public ArrayList<TappaNotifica> getTappeNotificaByTappaId(int tappaId) {
        Cursor cursor = database.query("tappe_notifiche",
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE,
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE[0] + " = " + tappaId, null, null, null, null);
        ArrayList<TappaNotifica> tappe = new ArrayList<>();
        TappaNotifica tappaNotifica = new TappaNotifica();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tappaNotifica = new TappaNotifica();
            tappaNotifica.tappa_id = cursor.getInt(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE[0]));
            tappaNotifica.letta = cursor.getInt(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE[1]));
            tappe.add(tappaNotifica);
            cursor.moveToNext();
        }
        cursor.close();
        return tappe;
    }

    /**
     * Reads the categoria_tappe rows whose column 1 equals tappaId and copies the last row's three
     * integers into one CategoriaTappa. With no match, the object is returned as its constructor
     * left it rather than as null, so callers must check its fields.
     */
    public CategoriaTappa getCategoriaIdByTappaId(int tappaId) {
        Cursor cursor = database.query("categoria_tappe",
                LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIA_TAPPE,
                LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIA_TAPPE[1] + " = " + tappaId, null, null, null, null);
        CategoriaTappa categoriaTappa = new CategoriaTappa();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            categoriaTappa.categoria_id = cursor.getInt(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIA_TAPPE[0]));
            categoriaTappa.tappa_id = cursor.getInt(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIA_TAPPE[1]));
            categoriaTappa.ordine = cursor.getInt(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIA_TAPPE[2]));
            cursor.moveToNext();
        }
        cursor.close();
        return categoriaTappa;
    }

    /**
     * Returns the stop ids (column 1) linked to one category id (column 0) in categoria_tappe, in
     * table order. The list is empty when there are none.
     */
    public ArrayList<Integer> getTappeIdsByCategoria(int categoriaId) {
        Cursor cursor = database.query("categoria_tappe",
                LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIA_TAPPE,
                LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIA_TAPPE[0] + " = " + categoriaId, null, null, null, null);
        ArrayList<Integer> tappe = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tappe.add(cursor.getInt(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIA_TAPPE[1])));
            cursor.moveToNext();
        }
        cursor.close();
        return tappe;
    }

    /**
     * Returns the plant ids (column 1) linked to one stop (column 0) in tappa_piante, despite the
     * local being named tappe. The list is empty when the stop has no links.
     */
    public ArrayList<Integer> getPianteIdsByTappa(int tappaId) {
        Cursor cursor = database.query("tappa_piante",
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPA_PIANTE,
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPA_PIANTE[0] + " = " + tappaId, null, null, null, null);
        ArrayList<Integer> tappe = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tappe.add(cursor.getInt(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPA_PIANTE[1])));
            cursor.moveToNext();
        }
        cursor.close();
        return tappe;
    }


    /**
     * Writes one categoria_tappe row from three strings. The value returned is id, which stays 0,
     * not the result of the insert.
     */
    public int insertCategoriaTappa(String categoria, String tappa, String ordine) {
        long id = 0;
        ContentValues values = new ContentValues();
        values.put(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIA_TAPPE[0], categoria);
        values.put(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIA_TAPPE[1], tappa);
        values.put(LocaleDataBaseHelper.COLUMNS_TABLE_CATEGORIA_TAPPE[2], ordine);
        database.insert("categoria_tappe", null, values);
        return (int) id;
    }


    /**
     * Inserts a notification row only when getTappeNotificaByTappaId finds none for tappaId, so
     * calling it again keeps the first letta value; updateTappaNotifica is the way to change it.
     * Returns the new row id, 0 when a row already existed, or -1 if the insert fails.
     */
    public int insertTappaNotifica(int tappaId, int letta) {
        ArrayList<TappaNotifica> tappa_notifica = getTappeNotificaByTappaId(tappaId);
        long id = 0;
        if (tappa_notifica.size() == 0) {
            ContentValues values = new ContentValues();
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE[0], tappaId);
            values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE[1], letta);
            id = database.insert("tappe_notifiche", null, values);

        }
        return (int) id;
    }

    /**
     * Sets letta on every tappe_notifiche row with the given stop id and returns the number of
     * rows changed. A result of 0 means no row existed, and none is created.
     */
    public int updateTappaNotifica(int tappaId, int letta) {
        int id;
        ContentValues values = new ContentValues();
        values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE[1], letta);
        String whereClause = LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE_NOTIFICHE[0] + " = " + tappaId;
        id = database.update("tappe_notifiche", values, whereClause, null);
        return id;
    }


    /**
     * Inserts all links inside one transaction. setTransactionSuccessful runs only after the whole
     * loop, so an exception that escapes the loop makes endTransaction in finally roll back every
     * link from this call. A row that insert itself rejects returns -1 instead of throwing; it is
     * skipped and the rest still commit. The method returns 1 in every case.
     */
    public int insertTappaPianta(ArrayList<TappaPianta> tappa_pianta_list) {
        int result = 1;
        database.beginTransaction();
        try {
            for(TappaPianta item : tappa_pianta_list) {
                ContentValues values = new ContentValues();
                values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPA_PIANTE[0], item.tappa_id);
                values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPA_PIANTE[1], item.pianta_id);
                database.insert("tappa_piante", null, values);
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
        }finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Inserts a single tappa_piante row outside any transaction. It returns result, which stays 0
     * whatever the insert does.
     */
    public int insertTappaPianta(String tappa_id, String pianta_id) {
        long result = 0;
        ContentValues values = new ContentValues();
        values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPA_PIANTE[0], tappa_id);
        values.put(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPA_PIANTE[1], pianta_id);
        database.insert("tappa_piante", null, values);

        return (int) result;
    }


    /**
     * Inserts the plants in one transaction, as the list form of insertTappaPianta does, and
     * returns the last row id as int (0 for an empty list). If an exception stops the loop, it is
     * printed and endTransaction rolls back the inserts made in this call.
     */
    public int insertPiante(ArrayList<Pianta> piante) {
        long id = 0;
        database.beginTransaction();
        try {
            for (Pianta item : piante) {
                ContentValues values = new ContentValues();
                values.put(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[0], item.nid);
                values.put(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[1], item.nome);
                values.put(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[2], item.ordine);
                values.put(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[3], item.codice);
                values.put(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[4], item.regioniString);
                values.put(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[5], item.icona);
                values.put(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[6], item.timestamp);
                values.put(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[7], item.urlVideoLis);
                values.put(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[8], item.urlPercorsoSonoro);
                LocationModel locationModel = item.getLocationModel();
                if (locationModel != null) {
                    values.put(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[9], locationModel.getLat());
                    values.put(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[10], locationModel.getLon());
                }
                values.put(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[11], item.nomeScientifico);
                values.put(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[12], item.famiglia);
                values.put(LocaleDataBaseHelper.COLUMNS_TABLE_PIANTE[13], item.descrizione);
                id = database.insert("Piante", null, values);
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            database.endTransaction();
        }
        return (int) id;
    }


    public ArrayList<Tappa> getTappeBy(ArrayList<Integer> indici_tappe) {
        // Uses the same id selection as getTappeById but with no ORDER BY. indici_tappe must hold
        // at least one element, or the substring below throws.
        String stringIds = "";
        for(Integer id : indici_tappe) stringIds += id + ",";
        stringIds = stringIds.substring(0, stringIds.length() - 1);

        Cursor cursor = database.query("tappe",
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE,
                LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[0] + " in ( " + stringIds + ")", null, null, null, null);
        ArrayList<Tappa> tappe = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tappe.add(mapTappaObject(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return tappe;
    }

    /**
     * Maps a tappe row: nid is read as an int and stored as a String, text columns 1 to 13 are
     * copied as strings, and coordinates come from 14 and 15 through buildLocationModel. These
     * indexes must stay in step with the puts in insertTappe.
     */
    @NotNull
    private Tappa mapTappaObject(Cursor cursor) {
        Tappa tappa = new Tappa();
        tappa.nid = "" + cursor.getInt(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[0]));
        tappa.nome = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[1]));
        tappa.ordine = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[2]));
        tappa.codice = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[3]));
        tappa.mappaX = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[4]));
        tappa.mappaY = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[5]));
        tappa.immagine_principale = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[6]));
        tappa.immagine_notifica = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[7]));
        tappa.pianteString = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[8]));
        tappa.iBeaconString = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[9]));
        tappa.timestamp = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[10]));
        tappa.descrizione = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[11]));
        tappa.urlVideoLis = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[12]));
        tappa.urlPercorsoSonoro = cursor.getString(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[13]));
        Double mappaLat = cursor.getDouble(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[14]));
        Double mappaLon = cursor.getDouble(cursor.getColumnIndex(LocaleDataBaseHelper.COLUMNS_TABLE_TAPPE[15]));
        LocationModel location = buildLocationModel(mappaLat, mappaLon);
        tappa.setLocationModel(location);
        return tappa;
    }

    /**
     * Empties the categorie, Piante, tappe, categoria_tappe and tappa_piante tables and leaves
     * tappe_notifiche untouched, so its rows remain after this call. Only the number of rows
     * deleted from tappa_piante is returned; the counts for the other tables are not kept.
     */
    public int deleteDb() {
        database.delete("categorie", null, null);
        database.delete("Piante", null, null);
        database.delete("tappe", null, null);
        database.delete("categoria_tappe", null, null);
        return database.delete("tappa_piante", null, null);

    }
}
