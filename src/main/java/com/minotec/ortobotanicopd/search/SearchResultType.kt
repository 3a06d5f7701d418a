/*
 * Names the three kinds of search hit that SearchResultItemModel tags its items with.
 */
package com.minotec.ortobotanicopd.search

enum class SearchResultType {
    PIANTA, TAPPA, PERCORSO
}
