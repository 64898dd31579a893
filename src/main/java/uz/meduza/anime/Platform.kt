/*
 * Describes the running platform through one readable name.
 */
package uz.meduza.anime

interface Platform {
    val name: String
}
