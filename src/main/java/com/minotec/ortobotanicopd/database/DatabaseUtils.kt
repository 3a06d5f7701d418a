package com.minotec.ortobotanicopd.database

import android.database.sqlite.SQLiteDatabase

/**
 * Adds three text columns to Piante; existing rows get NULL in each of them.
 */
fun upgradeVersion3(db: SQLiteDatabase) {
    listOf("Famiglia", "Nome_Scientifico", "Descrizione")
        .forEach { column ->
            if (!columnExists(db, "Piante", column)) {
                db.execSQL("ALTER TABLE Piante ADD COLUMN $column VARCHAR(255) DEFAULT NULL;")
            }
        }
}

/**
 * Adds both GPS columns to each of the three tables, six checks in all.
 */
fun upgradeVersion2(db: SQLiteDatabase) {
    val tables = listOf("tappe", "Piante", "categorie")
    val columns = listOf("GPS_Latitude", "GPS_Longitude")

    tables.forEach { table ->
        columns.forEach { column ->
            if (!columnExists(db, table, column)) {
                db.execSQL("ALTER TABLE $table ADD COLUMN $column NUMERIC DEFAULT NULL;")
            }
        }
    }
}

/**
 * Names are compared in lowercase, since SQLite column names are case-insensitive; use closes the
 * cursor even on the early return.
 */
private fun columnExists(db: SQLiteDatabase, tableName: String, columnName: String): Boolean {
    val els = db.rawQuery("PRAGMA table_info($tableName)", null)
    els.use { cursor ->
        while (cursor.moveToNext()) {
            val name = cursor.getString(cursor.getColumnIndex("name"))
            if (columnName.lowercase() == name.lowercase()) {
                return true
            }
        }
    }
    return false
}
