/*
 * Content-type function that returns null for every item, so no item gets a distinct type.
 */
package uz.meduza.anime.ui.explore

internal val ExploreGridNoContentType: (Any?) -> Any? = { null }
