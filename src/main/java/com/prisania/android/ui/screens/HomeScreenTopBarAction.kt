/*
 * Places a search icon button inside a row, such as a top bar's actions slot. Tapping it calls
 * homeScreenLoad with the same parameter set that the keyboard search and reload handlers take.
 * All three therefore lead into one load path.
 */
package com.prisania.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.prisania.android.data.PrisaniaRepository
import com.prisania.android.data.TypeRow
import com.prisania.android.data.VodRow
import kotlinx.coroutines.CoroutineScope

/**
 * The RowScope receiver means this can only be called from inside a Row.
 */
@Composable
internal fun RowScope.HomeScreenTopBarAction(
    scope: CoroutineScope,
    query: MutableState<String>,
    activeQuery: MutableState<String>,
    repository: PrisaniaRepository,
    baseUrl: String,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    types: MutableState<List<TypeRow>>,
    selectedTypeId: MutableIntState,
    rows: MutableState<List<VodRow>>,
) {
    // This local function closes over every parameter, so the button can take a plain function
    // reference instead of a lambda.
    fun search() =
        homeScreenLoad(
            scope = scope,
            query = query,
            activeQuery = activeQuery,
            repository = repository,
            baseUrl = baseUrl,
            loading = loading,
            error = error,
            types = types,
            selectedTypeId = selectedTypeId,
            rows = rows,
        )
    IconButton(onClick = ::search) {
        // The content description gives screen readers a label for this icon-only button.
        Icon(Icons.Filled.Search, contentDescription = "Поиск")
    }
}
