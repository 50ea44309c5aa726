package app.core

/**
 * One row of the series index filter: the request field it sets (key), its label, and its
 * options as (shown name, value) pairs.
 */
data class FilterDimension(
    val key: String,
    val label: String,
    val options: List<kotlin.Pair<String, String>>,
)
