/*
 * Fills a lazy grid with one poster card per row from the current row list, and tapping a card
 * passes that row's vodId to the detail callback.
 */
package com.prisania.android.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.MutableState
import com.prisania.android.data.VodRow

internal class RowsGridContent(
    private val rowsState: MutableState<List<VodRow>>,
    private val baseUrl: String,
    private val onOpenDetail: (Int) -> Unit,
) : (LazyGridScope) -> Unit {

    override fun invoke(scope: LazyGridScope) {
        val rows = rowsState.value
        // Keying by vodId keeps item identity when rows reorder; rows sharing a vodId would break
        // the lazy grid's unique-key rule.
        scope.items(items = rows, key = { it.vodId }) { row ->
            VodPosterCard(baseUrl, row) {
                onOpenDetail(row.vodId)
            }
        }
    }
}
