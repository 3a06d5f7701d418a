@file:JvmName("SearchTermNormalizerKt")

package com.minotec.ortobotanicopd.search

private infix fun String.removeWords(toBeRemoved: Array<String>): String {
    var input = this
    // Each entry is removed as a raw substring wherever it occurs, in array order.
    toBeRemoved.forEach { input = input.replace(it, "") }
    return input
}
