/*
 * Renders the genre picker inside a column scope, reading the genre list and selected genres from
 * uiState and writing only to the two MutableStates the caller owns. Each keystroke in the field
 * stores the text in genreFilterQuery, and the next recomposition narrows the genre list before
 * passing it to ExploreGenreItems in a scrollable flow of chips. Clearing the selection goes
 * through viewModel.clearGenres. The bottom button only sets showGenreSheet to false, so the
 * selected genres are left as they are. The filter query is never reset here.
 */
package uz.meduza.anime.ui.explore

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import uz.meduza.anime.core.ui.theme.InputBackground
import uz.meduza.anime.core.ui.theme.InputBorder
import uz.meduza.anime.core.ui.theme.PrimaryCyan
import uz.meduza.anime.core.ui.theme.TextLight
import uz.meduza.anime.core.ui.theme.TextWhite

/**
 * Content of the genre picker bottom sheet: filter field, genre chips and a close/apply button.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ColumnScope.ExploreBottomSheetContent(
    viewModel: ExploreViewModel,
    uiState: State<ExploreUiState>,
    genreFilterQuery: MutableState<String>,
    showGenreSheet: MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(bottom = 32.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            Text(
                text = "Janrlarni tanlang",
                color = TextWhite,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // The clear action appears only while at least one genre is selected. It disappears on
            // the recomposition that follows clearGenres emptying selectedGenres.
            if (uiState.value.selectedGenres.isNotEmpty()) {
                TextButton(onClick = { viewModel.clearGenres() }) {
                    Text("Tozalash", color = TextLight, fontSize = 14.sp)
                }
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // The field is controlled by genreFilterQuery, which drives the list filtering below. The
        // trailing icon builds ClearQueryButton with that same state and invokes the result in
        // place.
        OutlinedTextField(
            value = genreFilterQuery.value,
            onValueChange = { genreFilterQuery.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = {
                Text("Qidirish", color = TextLight, fontSize = 14.sp)
            },
            leadingIcon = {
                Icon(
                    imageVector = Icons.Filled.Search,
                    contentDescription = null,
                    tint = PrimaryCyan,
                    modifier = Modifier.size(18.dp)
                )
            },
            trailingIcon = {
                ClearQueryButton(genreFilterQuery)()
            },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = TextWhite,
                unfocusedTextColor = TextWhite,
                focusedContainerColor = InputBackground,
                unfocusedContainerColor = InputBackground,
                focusedBorderColor = PrimaryCyan,
                unfocusedBorderColor = InputBorder
            )
        )

        Spacer(modifier = Modifier.height(16.dp))

        // A query that is empty or only whitespace shows every genre. Any other query is trimmed
        // and matched as a case-insensitive substring, so "  act " keeps a genre named "Action".
        // Because isBlank is checked first, the trimmed query is never empty here.
        val list = if (genreFilterQuery.value.isBlank()) {
            uiState.value.genres
        } else {
            uiState.value.genres.filter {
                it.name.contains(genreFilterQuery.value.trim(), ignoreCase = true)
            }
        }

        // heightIn caps the chip area at 320dp and verticalScroll lets longer lists scroll inside
        // it, so a large genre list does not stretch the sheet.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 320.dp)
                .verticalScroll(rememberScrollState())
        ) {
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The list may be empty when no genre name matches the query. It is passed through
                // unchanged.
                ExploreGenreItems(list, viewModel, uiState)
            }
        }

        Spacer(modifier = Modifier.height(20.dp))

        // Pressing the button only hides the sheet through the caller's state. It calls nothing on
        // the view model.
        Button(
            onClick = {
                showGenreSheet.value = false
            },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = PrimaryCyan,
                contentColor = Color.Black
            )
        ) {
            // The label switches on the selection count. With no genres selected it shows the
            // close label. With three selected it shows the apply label followed by "(3)".
            val txt = if (uiState.value.selectedGenres.isEmpty()) "Yopish" else "Qo'llash (${uiState.value.selectedGenres.size})"
            Text(txt, fontWeight = FontWeight.SemiBold)
        }
    }
}
