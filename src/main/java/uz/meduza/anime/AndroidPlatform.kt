/*
 * Android Platform whose name carries the device API level, for example "Android 34".
 */
package uz.meduza.anime

import android.os.Build

class AndroidPlatform : Platform {
    override val name: String =
        "Android ${Build.VERSION.SDK_INT}"
}
