package com.minotec.ortobotanicopd.search

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication
import com.minotec.ortobotanicopd.database.LocaleDataBaseHelper
import com.minotec.ortobotanicopd.utilities.Area
import com.minotec.ortobotanicopd.utilities.Percorso
import com.minotec.ortobotanicopd.utilities.TassonomiaWSModel

/**
 * Matching is case-sensitive, and an empty keyword list always matches.
 */
private fun String.containsAllWords(keywords: List<String>) = keywords.all { contains(it) }

/**
 * Wall-clock milliseconds since the epoch.
 */
internal fun now() = System.currentTimeMillis()

class SearchRepositoryImpl(
    /** Context required for SharedPreferences read/write */
    private val context: Context
) : SearchRepository {

    /**
     * Loaded on first use, so building the repository does not read the saved taxonomy.
     */
    private val tassonomia: TassonomiaWSModel by lazy { OrtoBotanicoApplication.getTassonomiaObjFromPrefs(context) }
    private val searchHistoryPrefs: SharedPreferences by lazy {
        context.getSharedPreferences(
            "SEARCH_HISTORY_PREFS",
            Context.MODE_PRIVATE
        )
    }

    private val gson = Gson()

    /**
     * Local storage for the last searches performed by the user
     */
    private val searchHistoryStore by lazy {
        // An empty stored string makes Gson return null, so a first run starts from an empty
        // SearchHistory.
        searchHistoryPrefs.getString("search-history", "").let {
            gson.fromJson(it, SearchHistory::class.java) ?: SearchHistory()
        }
    }

    override fun addItemToSearchHistory(item: String) {
        // Every change rewrites the whole history as one JSON string, so the store and the
        // preferences stay in step.
        searchHistoryStore.add(item)
        persistHistory()
    }

    private fun persistHistory() {
        val json = gson.toJson(searchHistoryStore)
        // apply() writes asynchronously; the in-memory store already holds the change for later
        // reads.
        searchHistoryPrefs.edit().putString("search-history", json).apply()
    }

    override fun removeItemFromSearchHistory(item: String) {
        searchHistoryStore.remove(item)
        persistHistory()
    }

    /**
     * Retrieves the list of the most recent search terms.
     *
     * @return A list of strings representing the latest search terms in descending time-based order.
     */
    override fun getSearchHistory(): List<String> {

        /* searchHistoryStore contains all the search terms inserted by the user */
        return searchHistoryStore
            .items
            .sortedByDescending {
                /* newest first */
                it.timestamp
            }.distinct().map {
                /* get the keyword only */
                it.searchTerm
            }
    }

    /**
     * A blank term returns an empty list before any database query runs.
     */
    override suspend fun executeSearch(searchTerm: String): List<SearchResultItemModel> {
        if (searchTerm.isBlank())
            return listOf()

        // Terms are split on single spaces and used in their given order, e.g. "Parco Tulipano"
        // becomes ["Parco", "Tulipano"] and then the pattern LIKE '%Parco%Tulipano%'.
        val searchTerms = searchTerm.trim().split(" ").map { it.trim() }

        /*
        * Note that the Tappe table is searched twice, the second time with all the terms reversed.
        * This is to cover the case where searchTerms = [Tulipano, Parco] and in db the entry
        * is called Parco Tulipano. This is a simplification of the issue.
        */
        val percorsiFound = tassonomia.percorsi.filter {
            /* search for matches inside both name & desc */
            it.nome.containsAllWords(searchTerms) ||
                it.descrizione.containsAllWords(searchTerms)
        }.sortedBy {
            // Matching percorsi are shown in their configured ordine, not in match order.
            it.ordine
        }

        /* 
           - note that not all of the parameters are queried but it is a good compromise.
             e.g. since we are only interested in the main text, description and plant names all the
             referenced tables we won't be looking for matches or the other information (like audio
             or image tables).
        */

        /* terms with single quotes escaped for use inside SQL string literals */
        val sqlTerms = searchTerms.map { it.replace("'", "''") }

        /* build where clause for table Tappe */
        var tappeWhereClause = listOf("Nome", "Descrizione")
            .joinToString(") OR (", prefix = "(", postfix = ")") { column ->
                sqlTerms.joinToString("%", prefix = " LOWER($column) LIKE '%", postfix = "%'")
            }

        // The reversed pattern is added only for two or more terms, since one term reversed gives
        // the same clause.
        if (searchTerms.size > 1)
            tappeWhereClause += " OR " + listOf("Nome", "Descrizione")
                .joinToString(") OR (", prefix = "(", postfix = ")") { column ->
                    sqlTerms.reversed()
                        .joinToString("%", prefix = " LOWER($column) LIKE '%", postfix = "%'")
                }

        Log.d(LocaleDataBaseHelper.TAG, "where clause for table Tappe: $tappeWhereClause.")

        val tappe = OrtoBotanicoApplication.dbLocaleManager.queryTappe(tappeWhereClause)
            .sortedBy { it.ordine }

        /* build where clause for table Piante */
        val pianteWhereClause = listOf("Nome", "Famiglia", "Nome_Scientifico", "Descrizione")
            .joinToString(") OR (", prefix = "(", postfix = ")") { column ->
                sqlTerms.joinToString("%", prefix = " LOWER($column) LIKE '%", postfix = "%'")
            }

        Log.d(LocaleDataBaseHelper.TAG, "where clause for table Piante: $pianteWhereClause")

        val piante = OrtoBotanicoApplication.dbLocaleManager.queryPiante(pianteWhereClause).sortedBy { it.ordine }

        /* build where clause for table Categorie */
        val categorieWhereClause = listOf("Nome", "Descrizione")
            .joinToString(") OR (", prefix = "(", postfix = ")") { column ->
                sqlTerms.joinToString("%", prefix = " LOWER($column) LIKE '%", postfix = "%'")
            }

        Log.d(LocaleDataBaseHelper.TAG, "where clause for table Categorie: $categorieWhereClause")

        val categorie = OrtoBotanicoApplication.dbLocaleManager.queryCategorie(categorieWhereClause).sortedBy { it.ordine }

        /* map all resulting percorsi from search */
        val percorsoResults = percorsiFound.map {
            val area = getAreaOfPercorso(it)
            // The area is found by its percorsi containing this nid, so the index is never -1
            // here; 0 is used when no area holds the percorso.
            val positionInsideArea = area?.percorsi?.indexOf(it.nid) ?: 0
            SearchResultItemModel(
                id = it.nid,
                text = it.nome,
                colorHex = "#${it.colore}",
                resultType = SearchResultType.PERCORSO,
                percorsoInfo = Triple(it, area, positionInsideArea)
            )
        }

        /* map all resulting categories from search */
        /* note that this does not do anything except finding the first */
        /* percorso in categorie and retrieving the color and the path */
        /* obj from the categoria text */
        val categoriaResults = categorie.map {
            // Only the first percorso in tassonomia order that lists this categoria supplies the
            // colour, area and position.
            val percorso = tassonomia.percorsi.firstOrNull { percorso ->
                percorso.categorie.contains(it.nid)
            }
            /* each categoria is bound to the FIRST percorso in tassonomia.percorsi */
            /* A categoria nid could be present in > 1 percorsi. Note that this is not handled */
            /* for now. */
            val area = getAreaOfPercorso(percorso!!)
            // As for percorsi, 0 is the position when no area contains the percorso.
            val positionInsideArea = area?.percorsi?.indexOf(percorso.nid) ?: 0

            SearchResultItemModel(
                id = it.nid,
                text = it.nome,
                colorHex = "#${percorso.colore}",
                resultType = SearchResultType.PERCORSO,
                percorsoInfo = Triple(percorso, area, positionInsideArea)
            )
        }

        /* drop results with the same text and type */
        val percorsoAndCategoria = (percorsoResults + categoriaResults).distinctBy { Pair(it.text, it.resultType) }

        val tappaResults = tappe.map {
            SearchResultItemModel(
                id = it.nid,
                text = it.nome,
                image = "",
                colorHex = "#abbb1a",
                resultType = SearchResultType.TAPPA,
                tappa = it
            )
        }

        val pianteResults = piante.map {
            SearchResultItemModel(
                id = it.nid,
                text = it.nome,
                image = it.icona,
                colorHex = "#abbb1a",
                resultType = SearchResultType.PIANTA,
                pianta = it
            )
        }

        // Percorsi and categorie come first, then tappe, then piante; each group keeps its own
        // ordine sorting.
        return percorsoAndCategoria + tappaResults + pianteResults
    }

    /**
     * Returns the first area listing this percorso, or null if none does.
     */
    private fun getAreaOfPercorso(percorso: Percorso): Area? {
        return tassonomia.area.firstOrNull { area ->
            area.percorsi.contains(percorso.nid)
        }
    }
}
