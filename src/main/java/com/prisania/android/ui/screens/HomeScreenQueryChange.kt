/*
 * Returns a callback that writes each new text value into the shared query state.
 */
package com.prisania.android.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun HomeScreenQueryChange(query: MutableState<String>) = { it: String -> query.value = it }
