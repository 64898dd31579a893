/*
 * Runs a registration through AuthRepository and exposes whether one is in flight as isLoading.
 */
package uz.meduza.anime.ui.auth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import uz.meduza.anime.data.models.AuthData
import uz.meduza.anime.data.repository.AuthRepository

/** The register screen's view model: a registration at the backend signs the new account in. */
class AuthViewModel(application: Application) : AndroidViewModel(application) {
    private val authRepository = AuthRepository(application)
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * isLoading turns true before the coroutine starts, so the button is disabled at once. It
     * turns false again before onResult, which runs in viewModelScope on the main thread and may
     * update Compose state.
     */
    fun register(email: String, username: String, password: String, onResult: (Result<AuthData>) -> Unit) {
        _isLoading.value = true
        viewModelScope.launch {
            val result = authRepository.register(email, username, password)
            _isLoading.value = false
            onResult(result)
        }
    }
}
