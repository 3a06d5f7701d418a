package com.minotec.ortobotanicopd.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.minotec.ortobotanicopd.utilities.MareAtLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The database ships prebuilt in assets and is copied into place on first run. That is why
 * onCreate does nothing.
 */
public class LocaleDataBaseHelper extends SQLiteOpenHelper{
    /**
     * TAG
     */
    public  static final String TAG = "LocaleDataBaseHelper";
    /**
     * Versione del database. Deve essere aggiornata quando si migra il database.
     */
    private static int DB_VERSION = 3;
    /**
     * Nome del database personalizzato
     */
    private static String DB_NAME = "locale.db";
    /**
     * Tabelle del database
     */
    public static final String TABLE_CATEGORIE = "categorie";
    public static final String TABLE_TAPPE = "tappe";
    /**
     * checkDataBase queries this table by this exact name.
     */
    public static final String TABLE_PIANTE = "Piante";
    public static final String TABLE_CATEGORIA_TAPPE = "categoria_tappe";
    public static final String TABLE_TAPPA_PIANTE = "tappa_piante";
    public static final String TABLE_TAPPE_NOTIFICHE = "tappe_notifiche";
    /**
     * Colonne della tabella categorie
     */
    public static final String[] COLUMNS_TABLE_CATEGORIE = new String[] {"nid", "Nome", "Ordine", "Codice", "MappaX","MappaY",
            "Immagine_Principale", "Tappe", "IBeacon", "Timestamp", "Tipo_Categoria", "Descrizione","GPS_Latitude", "GPS_Longitude"};
    /**
     * Colonne della tabella tappe
     */
    public static final String[] COLUMNS_TABLE_TAPPE = new String[] { "nid", "Nome", "Ordine", "Codice",
            "MappaX", "MappaY", "Immagine_Principale", "Immagine_Notifica", "Piante", "IBeacon", "Timestamp",
            "Descrizione", "Url_Video_Lis", "Url_Percorso_Sonoro", "GPS_Latitude", "GPS_Longitude"
    };
    /**
     * Colonne della tabella piante
     */
    public static final String[] COLUMNS_TABLE_PIANTE = new String[] { "nid", "Nome", "Ordine", "Codice",
            "Regioni","Icona", "Timestamp", "Url_Video_Lis", "Url_Percorso_Sonoro", "GPS_Latitude", "GPS_Longitude",
            LocaleDataBaseHelper.COLUMN_NOME_SCIENTIFICO,LocaleDataBaseHelper.COLUMN_FAMIGLIA,LocaleDataBaseHelper.COLUMN_DESCRIZIONE
    };
    /**
     * Colonne della tabella categoria_tappe
     */
    public static final String[] COLUMNS_TABLE_CATEGORIA_TAPPE = new String[] { "category_id", "tappa_id", "ordine"};
    /**
     * Colonne della tabella tappa_piante
     */
    public static final String[] COLUMNS_TABLE_TAPPA_PIANTE = new String[] { "tappa_id", "pianta_id"};
    /**
     * Colonne della tabella tappe_notifiche
     */
    public static final String[] COLUMNS_TABLE_TAPPE_NOTIFICHE = new String[] { "tappa_id", "letta"};
    /**
     * Colonne delle tabelle
     */
    public static final String COLUMN_FAMIGLIA = "Famiglia";
    /**
     * These are compile-time constants, so COLUMNS_TABLE_PIANTE above receives their values even
     * though it is declared first. A non-constant initializer here would leave nulls in that
     * array.
     */
    public static final String COLUMN_DESCRIZIONE = "Descrizione";
    public static final String COLUMN_GPS_LAT = "GPS_Latitude";
    public static final String COLUMN_GPS_LON = "GPS_Longitude";
    public static final String COLUMN_NOME_SCIENTIFICO = "Nome_Scientifico";


    //percorso in memoria database
    private String databasePath = null;
    //Context
    private final Context myContext;

    public LocaleDataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        myContext = context;
    }

    /**
     * Copy errors are only logged inside copyDataBase, so this method returns normally even when
     * the copy fails.
     */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if(dbExist) {
            MareAtLog.i("DATABASE LOCALE", "DATABASE LOCALE GIA' ESISTENTE");
        } else {
            // Opening through the helper first creates the databases folder and an empty file,
            // which the copy then overwrites.
            SQLiteDatabase db = this.getReadableDatabase();
            copyDataBase();
            db.close();
            MareAtLog.i("DATABASE LOCALE", "DATABASE LOCALE COPIATO DA ASSETS");
        }
    }

    /**
     * Return the path of the database
     * @return
     */
    private String getDatabasePath(){
        //Path non determinato, lo determino
        if (this.databasePath == null) {
            //Da Android P in poi uso InnerDatabaseOpenHelper per ottenere il path
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Opening this helper creates an empty file if none exists. On a fresh install,
                // checkDataBase then finds a file without Piante and returns false.
                SQLiteDatabase database = new InnerDatabaseOpenHelper().getReadableDatabase();
                this.databasePath = database.getPath();
                database.close();
            } else {
                //Path determinato dal sistema in automatico
                this.databasePath = myContext.getDatabasePath(DB_NAME).getPath();
            }
        }
        // The path is resolved once and cached for the lifetime of this helper.
        return this.databasePath;
    }

    /**
     * Checks whether the database exists and contains the Piante table.
     */
    private boolean checkDataBase(){
        // Returns true only if the file opens and the Piante query succeeds. A missing file and a
        // missing table both give false.
        SQLiteDatabase checkDB = null;
        Cursor cursor = null;
        try {
            //Apre il db in sola lettura
            checkDB = SQLiteDatabase.openDatabase(getDatabasePath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            //Effettua una query
            cursor = checkDB.rawQuery("SELECT 1 FROM Piante", new String[] {});
        } catch (SQLiteException e) {
            //se il db non esiste ritorna false
            Log.w(TAG, "checkDataBase exception", e);
            // The finally block still closes checkDB before this return takes effect.
            return false;
        } finally {
            if (checkDB != null) {
                checkDB.close();
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return true;

    }

    /**
     * Copies your own database from your local assets-folder to the just created empty database in the
     * system folder.
     */
    private void copyDataBase() {

        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            //Apertura database nella cartella assets
            myInput = myContext.getAssets().open(DB_NAME);
            //Stringa con destinazione del file
            String outFileName = getDatabasePath();
            //Apertura stream per copia
            myOutput = new FileOutputStream(outFileName);
            //Copia del file di database
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop. Each pass writes only the
            // bytes actually read, at most 1024.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            //Chiusura stream
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            Log.w(TAG, "copyDataBase exception", e);
        }
    }

    /**
     * Apre il database in lettura e scrittura, migrandolo se la versione non coincide con DB_VERSION
     * @throws SQLException
     */
    SQLiteDatabase openDataBase() throws SQLException {

        // The file is opened directly rather than through this helper, so the version check and
        // migration are done by hand. They run whenever the stored version differs from
        // DB_VERSION, in either direction.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(getDatabasePath(), null, SQLiteDatabase.OPEN_READWRITE);
        int currentversion = database.getVersion();
        if (currentversion != DB_VERSION) {
            handleMigration(database, currentversion, DB_VERSION);
        }
        return database;

    }

    private void handleMigration(SQLiteDatabase db, int oldVersion, int newVersion) {
       onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Not implemented because the db is copied from assets
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade, oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // Both steps run, in this order, on every call, whatever oldVersion and newVersion are.
        DatabaseUtilsKt.upgradeVersion2(db);
        DatabaseUtilsKt.upgradeVersion3(db);
    }

    /**
     * Inner class to get readable database
     */
    private class InnerDatabaseOpenHelper extends SQLiteOpenHelper {
        /**
         * Same name and version as the outer helper. Opening it gives the file path; a file of an
         * older version is migrated here, since the open stores the new version.
         */
        InnerDatabaseOpenHelper() {
            super(myContext, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LocaleDataBaseHelper.this.onUpgrade(db, oldVersion, newVersion);
        }
    }
}//fine class LocaleDataBaseHelper
