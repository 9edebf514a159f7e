/*
 * Builds keyboard actions whose search key calls homeScreenLoad with the caller's scope,
 * repository, base URL and state holders.
 */
package com.prisania.android.ui.screens

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.prisania.android.data.PrisaniaRepository
import com.prisania.android.data.TypeRow
import com.prisania.android.data.VodRow
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun HomeScreenSearchAction(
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
): KeyboardActions {
    // This local function captures every parameter, so the handler below calls the load with no
    // arguments, and each search key press starts a new call.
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
    // Only onSearch is set, so other IME actions such as Done or Go keep the default
    // KeyboardActions behaviour.
    return KeyboardActions(
        onSearch = {
            search()
        },
    )
}
