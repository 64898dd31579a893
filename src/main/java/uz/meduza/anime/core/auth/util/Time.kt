/*
 * Wall-clock seconds since the Unix epoch; integer division drops the milliseconds.
 */
package uz.meduza.anime.core.auth.util

fun currentEpochSeconds(): Long = System.currentTimeMillis() / 1000
