/*
 * Holds one anime entry; all six fields, numbers included, are strings.
 */
package uz.meduza.anime

data class AnimeItem(
    val id: String,
    val title: String,
    val episodes: String,
    val rating: String,
    val type: String,
    val year: String
)
