package uz.meduza.anime.ui.auth

import androidx.compose.runtime.MutableState

// Runs the register screen's action with the captured view model and screen states.
class RegisterScreenAction(
    @JvmField val viewModel: AuthViewModel,
    @JvmField val email: MutableState<*>,
    @JvmField val username: MutableState<*>,
    @JvmField val password: MutableState<*>,
    @JvmField val errorMessage: MutableState<*>,
    @JvmField val isRegistered: MutableState<*>
) :
    Function0<Any?> {
    /**
     * Forwards the view model and the five states captured at construction to
     * registerScreenAction. Their star-projected types are not checked here.
     */
    override fun invoke(): Any? {
        return registerScreenAction(viewModel, email, username, password, errorMessage, isRegistered)
    }
}
