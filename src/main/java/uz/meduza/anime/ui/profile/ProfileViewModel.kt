package uz.meduza.anime.ui.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uz.meduza.anime.core.auth.AuthManager
import uz.meduza.anime.core.auth.model.AuthState
import uz.meduza.anime.core.network.ApiClient
import uz.meduza.anime.core.session.SessionManager
import uz.meduza.anime.data.models.UserDto
import uz.meduza.anime.data.repository.AuthRepository

/** [user] is the backend session's user, null when signed out. */
data class ProfileUiState(
    val user: UserDto? = null,
    val isCheckingPayment: Boolean = false,
)

/** A premium order at the backend; [paymentUrl] is its page at the billing service. */
data class PaymentOrderDto(val id: String = "", val status: String = "", val paymentUrl: String = "")

/**
 * The profile's view model: the identity-provider sign-in ([authManager]) becomes a backend
 * session, sign-out ends that session, and premium is bought through an order.
 */
class ProfileViewModel(application: Application) : AndroidViewModel(application) {
    val authManager = AuthManager()
    private val authRepository = AuthRepository(application)
    private val sessionManager = SessionManager.getInstance(application)
    private val api = ApiClient.getService(application)
    private val _uiState = MutableStateFlow(ProfileUiState(user = sessionManager.getUser()))
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            authManager.authState.collect { state ->
                if (state is AuthState.Authenticated && !sessionManager.isLoggedIn()) {
                    authRepository.loginWithNexa(state.tokens, state.user).onSuccess { loadUser() }
                }
            }
        }
    }

    fun loadUser() = _uiState.update { it.copy(user = sessionManager.getUser()) }

    suspend fun logout() {
        authRepository.logout()
        loadUser()
    }

    /** Creates a premium order and hands it on so its payment page can be opened. */
    fun buyPremium(onOrder: (PaymentOrderDto) -> Unit) {
        viewModelScope.launch {
            runCatching { api.createPremiumOrder() }.getOrNull()?.body()?.data?.let(onOrder)
        }
    }

    /** Asks for the order's status; a paid order makes the session's user premium. */
    fun checkPaymentStatus(orderId: String, onResult: (Boolean) -> Unit) {
        _uiState.update { it.copy(isCheckingPayment = true) }
        viewModelScope.launch {
            val paid = runCatching { api.getPaymentOrder(orderId).body()?.data?.status == "PAID" }.getOrDefault(false)
            val user = sessionManager.getUser()
            if (paid && user != null) {
                sessionManager.saveSession(
                    accessToken = sessionManager.getAccessTokenSync().orEmpty(),
                    refreshToken = sessionManager.getRefreshTokenSync(),
                    userId = user.id,
                    username = user.username,
                    email = user.email,
                    isPremium = true,
                    role = user.role,
                    avatar = user.avatar,
                )
            }
            _uiState.update { it.copy(isCheckingPayment = false, user = sessionManager.getUser()) }
            onResult(paid)
        }
    }
}
