/*
 * Wraps a homeScreenLoad call in a no-argument lambda, for use wherever a () -> Unit handler is
 * expected.
 */
package com.prisania.android.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.prisania.android.data.PrisaniaRepository
import com.prisania.android.data.TypeRow
import com.prisania.android.data.VodRow
import kotlinx.coroutines.CoroutineScope

/**
 * The returned lambda passes the caller's scope, repository, base URL and state holders straight
 * through. homeScreenLoad therefore works on the caller's own state objects, and nothing runs
 * until the lambda is invoked.
 */
@Composable
internal fun HomeScreenReloadClick(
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
): () -> Unit =
    {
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
    }
