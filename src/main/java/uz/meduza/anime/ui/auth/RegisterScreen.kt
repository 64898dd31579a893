/*
 * Draws the registration form with an embedded page of the identity provider below it. Field
 * values, the error text and the registered flag live in remembered states. The button hands these
 * states to registerScreenAction, which calls AuthViewModel.register and writes the result back
 * into errorMessage or isRegistered. A LaunchedEffect watching isRegistered then calls
 * onRegistered. While a request runs, the view model's isLoading disables the button and swaps its
 * label for a spinner.
 */
package uz.meduza.anime.ui.auth

import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import uz.meduza.anime.core.auth.config.OidcConfig
import uz.meduza.anime.core.ui.theme.BackgroundDark
import uz.meduza.anime.core.ui.theme.BadgeSeriesRed
import uz.meduza.anime.core.ui.theme.PrimaryCyan
import uz.meduza.anime.core.ui.theme.TextGray
import uz.meduza.anime.core.ui.theme.TextWhite

/**
 * Registration with e-mail, username and password at the backend, which signs the new account in;
 * below it, the identity provider's page in a web view. [onRegistered] runs once an account is made.
 */
@Composable
fun RegisterScreen(onBack: () -> Unit, onRegistered: () -> Unit) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so a request in
    // flight survives recomposition.
    val viewModel: AuthViewModel = viewModel()
    val isLoading by viewModel.isLoading.collectAsState()
    // remember keeps these values across recomposition but not across a configuration change,
    // which clears the form.
    val email = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isRegistered = remember { mutableStateOf(false) }
    val isWebViewLoading = remember { mutableStateOf(true) }
    // Sends the system back gesture to onBack, the same action as the arrow button.
    BackHandler(onBack = onBack)
    // The effect is keyed on the flag, so it restarts whenever the flag changes. The flag starts
    // false, so onRegistered runs only after a successful registration sets it to true.
    LaunchedEffect(isRegistered.value) { if (isRegistered.value) onRegistered() }

    // The column scrolls because the form plus the 360 dp web view can be taller than the screen.
    Column(
        modifier = Modifier.fillMaxSize().background(BackgroundDark).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Orqaga", tint = TextWhite) }
            Text("Ro'yxatdan o'tish", color = TextWhite, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        OutlinedTextField(email.value, { email.value = it }, Modifier.fillMaxWidth(), label = { Text("E-mail") }, singleLine = true)
        OutlinedTextField(username.value, { username.value = it }, Modifier.fillMaxWidth(), label = { Text("Foydalanuvchi nomi") }, singleLine = true)
        OutlinedTextField(
            password.value, { password.value = it }, Modifier.fillMaxWidth(), label = { Text("Parol") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation()
        )
        // Shown only while non-null; each click clears it first.
        errorMessage.value?.let { Text(it, color = BadgeSeriesRed, fontSize = 13.sp) }
        val onRegisterClick = RegisterScreenAction(viewModel, email, username, password, errorMessage, isRegistered)
        // Disabled while isLoading is true, so a second tap cannot start another registration
        // before the first one answers.
        Button(
            onClick = { onRegisterClick() },
            modifier = Modifier.fillMaxWidth().height(46.dp),
            enabled = !isLoading,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = PrimaryCyan, contentColor = Color.Black)
        ) {
            if (isLoading) CircularProgressIndicator(Modifier.size(18.dp), color = Color.Black, strokeWidth = 2.dp)
            else Text("Hisob yaratish", fontWeight = FontWeight.SemiBold)
        }
        Text("Yoki provayder sahifasida ro'yxatdan o'ting:", color = TextGray, fontSize = 13.sp)
        // The fixed height matters here: inside a vertical scroll the box would otherwise get an
        // unbounded height.
        Box(Modifier.fillMaxWidth().height(360.dp).clip(RoundedCornerShape(10.dp))) {
            // factory runs once, when the view is first created, so the page loads once and not on
            // every recomposition.
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        settings.javaScriptEnabled = true
                        webViewClient = RegisterScreenWebViewClient(isWebViewLoading)
                        loadUrl(OidcConfig().issuer)
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
            // The bar shows while isWebViewLoading is true. It starts true, and only the web view
            // client is given the state that can change it.
            if (isWebViewLoading.value) LinearProgressIndicator(Modifier.fillMaxWidth(), color = PrimaryCyan)
        }
    }
}

/**
 * The register button: sends the form to [viewModel]; a failure puts the server's message in
 * [errorMessage], a success sets [isRegistered].
 */
@Suppress("UNCHECKED_CAST")
internal fun registerScreenAction(
    viewModel: AuthViewModel,
    email: MutableState<*>,
    username: MutableState<*>,
    password: MutableState<*>,
    errorMessage: MutableState<*>,
    isRegistered: MutableState<*>
): Any? {
    (errorMessage as MutableState<String?>).value = null
    // email, username and password must hold Strings, or these casts throw. errorMessage is
    // cleared before the request so an old message disappears, and the callback runs when the
    // request ends.
    viewModel.register(email.value as String, username.value as String, password.value as String) { result ->
        result.onSuccess { (isRegistered as MutableState<Boolean>).value = true }
            .onFailure { errorMessage.value = it.message }
    }
    return Unit
}
