/*
 * Renders a rounded card of security details for a signed-in session. Each row is a label and
 * value pair drawn from the user and tokens inside AuthState.Authenticated.
 */
package uz.meduza.anime.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import uz.meduza.anime.core.auth.model.AuthState
import uz.meduza.anime.ui.detail.MetaRow as SecuritySpecRow
import uz.meduza.anime.MeduzaCard
import uz.meduza.anime.MeduzaTextMuted

@Composable
internal fun LazyItemScope.ProfileAuthSecurityItem(state: AuthState) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MeduzaCard)
            .padding(16.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                "XAVFSIZLIK VA TOKEN MA'LUMOTLARI",
                color = MeduzaTextMuted, fontSize = 11.sp,
                fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp
            )
            // The caller must pass AuthState.Authenticated; any other state makes this cast throw
            // ClassCastException.
            val authenticated = state as AuthState.Authenticated
            // Shows at most the first 16 characters of the subject, and falls back to the
            // placeholder text when either the user or its sub is null.
            SecuritySpecRow("User ID (sub)", authenticated.user?.sub?.take(16) ?: "Mavjud emas")
            // The ellipsis is always appended, so a 40-character token shows as 18 characters plus
            // "..." (21 in all), and a 10-character token shows whole with "..." after it.
            SecuritySpecRow("Access Token", authenticated.tokens.accessToken.take(18) + "...")
            // Only whether a refresh token exists is shown, never its value.
            SecuritySpecRow(
                "Refresh Token",
                if (authenticated.tokens.refreshToken != null) "Mavjud (offline_access)" else "Yo'q"
            )
            SecuritySpecRow("Token Turi", authenticated.tokens.tokenType)
            // Expiry is checked with isExpired() each time this item composes.
            SecuritySpecRow(
                "Token Muddati",
                if (authenticated.tokens.isExpired()) "Muddati tugagan" else "Amalda"
            )
        }
    }
}
