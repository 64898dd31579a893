package uz.meduza.anime

import androidx.lifecycle.ViewModelProvider

/**
 * viewModel()'s default factory is a process-wide singleton that keeps the application it first
 * saw; under Robolectric each test has its own, so a screen test forgets it before it starts.
 */
fun forgetViewModelApplication() = ViewModelProvider.AndroidViewModelFactory::class.java
    .getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
