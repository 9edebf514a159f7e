package com.prisania.android.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.prisania.android.data.PrisaniaRepository
import com.prisania.android.data.TypeRow
import com.prisania.android.data.VodRow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads the category chips and the poster list from baseUrl into the given state holders. A
 * non-empty query ignores the category, and an empty one lists "hits" in the selected category.
 */
internal fun homeScreenLoad(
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
    // activeQuery is set before the request starts, so the subtitle shows the new query at once.
    // Calls are not cancelled by later ones, so whichever response finishes last sets rows.
    val q = query.value.trim()
    activeQuery.value = q
    scope.launch {
        loading.value = true
        error.value = null
        try {
            val api = repository.apiFor(baseUrl)
            // A failed or rejected category fetch is ignored, so the poster list still loads
            // and the previous chips stay.
            val tr = runCatching { api.typeList() }.getOrNull()
            if (tr != null && tr.code == 1) {
                tr.info?.rows?.let { all ->
                    // Only enabled top-level categories become chips
                    types.value = all.filter { row ->
                        val pid = row.typePid ?: 0
                        // A missing parent id counts as top-level and a missing status counts
                        // as enabled.
                        pid == 0 && (row.typeStatus ?: 1) == 1
                    }
                    // Resetting to 0 changes a key of HomeScreen's effect, so with an empty
                    // search box a second load runs for the "all" view.
                    val selected = selectedTypeId.intValue
                    if (selected > 0 && types.value.none { it.typeId == selected }) {
                        selectedTypeId.intValue = 0
                    }
                }
            }
            // While searching, typeId and orderby are null so the name match covers every
            // category.
            val searching = q.isNotEmpty()
            val resp = api.vodList(
                offset = 0,
                limit = 40,
                typeId = if (searching) null else selectedTypeId.intValue.takeIf { it > 0 },
                vodName = if (searching) q else null,
                orderby = if (searching) null else "hits",
            )
            // On a non-1 code the previous rows are kept and only error is set.
            if (resp.code != 1) {
                error.value = resp.msg
            } else {
                rows.value = resp.info?.rows ?: emptyList()
            }
        } catch (e: Exception) {
            // Falls back to toString so error is never null here and the error view is shown.
            error.value = e.message ?: e.toString()
        } finally {
            loading.value = false
        }
    }
}
