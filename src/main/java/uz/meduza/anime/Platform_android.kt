package uz.meduza.anime

/**
 * Each call builds a new AndroidPlatform for the current device.
 */
fun getPlatform(): Platform = AndroidPlatform()
