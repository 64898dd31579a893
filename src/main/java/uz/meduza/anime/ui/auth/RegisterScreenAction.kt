package uz.meduza.anime.ui.auth

import androidx.compose.runtime.MutableState

// Runs the register screen's action with the captured view model and screen states.
class RegisterScreenAction(
    @JvmField val viewModel: AuthViewModel,
    @JvmField val firstState: MutableState<*>,
    @JvmField val secondState: MutableState<*>,
    @JvmField val thirdState: MutableState<*>,
    @JvmField val fourthState: MutableState<*>,
    @JvmField val fifthState: MutableState<*>
) :
    Function0<Any?> {
    /**
     * Forwards the view model and the five states captured at construction to
     * registerScreenAction. Their star-projected types are not checked here.
     */
    override fun invoke(): Any? {
        return registerScreenAction(this.viewModel, this.firstState, this.secondState, this.thirdState, this.fourthState, this.fifthState)
    }
}
