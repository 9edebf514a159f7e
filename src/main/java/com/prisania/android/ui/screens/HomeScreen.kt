/*
 * Shows the site's videos as a two-column poster grid, filtered by a row of category chips and an
 * optional name search. HomeScreen keeps all screen state in remembered MutableState holders and
 * passes the search, loading, error, category and row holders to homeScreenLoad. A keyed effect
 * reruns that load when the category changes or the search field becomes empty. A second effect
 * resolves the site name and logo for the top bar, falling back to the base URL's host.
 * VodPosterCard draws one grid cell and reports taps, which HomeScreen turns into onOpenDetail
 * with the row's id.
 */
package com.prisania.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.prisania.android.data.PrisaniaRepository
import com.prisania.android.data.RetrofitFactory
import com.prisania.android.data.SiteConfig
import com.prisania.android.data.TypeRow
import com.prisania.android.data.VodRow
import java.net.URL
import kotlinx.coroutines.launch

/**
 * Composes the whole home screen; the caller supplies the repository used for every request and
 * receives the video id when a poster is tapped.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    repository: PrisaniaRepository,
    onOpenDetail: (vodId: Int) -> Unit,
) {
    // Coroutines launched from this scope are cancelled when HomeScreen leaves the composition, so
    // the clear button's request does not outlive the screen.
    val scope = rememberCoroutineScope()
    val baseUrl = SiteConfig.BASE_URL
    // Each value is kept as a holder plus a delegated variable: the holder is what homeScreenLoad
    // receives, and the variable is what this composable reads and sets, so both see the same
    // value.
    val typeRowsState = remember { mutableStateOf<List<TypeRow>>(emptyList()) }
    val typeRows by typeRowsState
    // 0 means no category: the All chip selects it, and the clear button's request turns it into a
    // null typeId.
    val selectedTypeIdState = remember { mutableIntStateOf(0) }
    var selectedTypeId by selectedTypeIdState
    val vodRowsState = remember { mutableStateOf<List<VodRow>>(emptyList()) }
    var vodRows by vodRowsState
    val loadingState = remember { mutableStateOf(false) }
    var loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val searchInputState = remember { mutableStateOf("") }
    var searchInput by searchInputState
    val activeQueryState = remember { mutableStateOf("") }
    var activeQuery by activeQueryState
    // Unlike the states above, these two are set only by the baseUrl effect and are never passed
    // to homeScreenLoad.
    var siteDisplayName by remember { mutableStateOf<String?>(null) }
    var siteLogoPath by remember { mutableStateOf<String?>(null) }

    // Every trigger (the effect, Refresh, the Search key and the Search button) calls
    // homeScreenLoad with the same holders, including activeQueryState, which the subtitle reads.
    fun load() = homeScreenLoad(
        scope = scope,
        query = searchInputState,
        activeQuery = activeQueryState,
        repository = repository,
        baseUrl = baseUrl,
        loading = loadingState,
        error = errorState,
        types = typeRowsState,
        selectedTypeId = selectedTypeIdState,
        rows = vodRowsState,
    )

    // While text is typed, loading waits for an explicit search
    LaunchedEffect(selectedTypeId, searchInput) {
        // Because searchInput is a key, every keystroke restarts this effect and returns here;
        // only an empty field reaches load(), for example after the field is cleared or a chip tap
        // blanks it.
        if (searchInput.isNotEmpty()) return@LaunchedEffect
        load()
    }

    // Reruns only when the base URL changes; name and logo are cleared first so the previous
    // site's values are not shown while siteInfo is pending.
    LaunchedEffect(baseUrl) {
        siteDisplayName = null
        siteLogoPath = null
        val fallback = runCatching {
            var u = baseUrl.trim()
            if (!u.startsWith("http")) u = "https://$u"
            URL(u).host?.removePrefix("www.")
        }.getOrNull()?.takeIf { it.isNotBlank() } ?: baseUrl.trim()
        // Any exception from the siteInfo call leaves info null, so only the fallback name is
        // applied.
        val info = runCatching { repository.apiFor(baseUrl).siteInfo() }.getOrNull()
        // Only code 1 counts as success; blank name or logo strings become null, so they fall
        // through to the fallback name or to no logo.
        if (info?.code == 1) {
            siteDisplayName = info.info?.siteName?.trim()?.takeIf { it.isNotEmpty() }
            siteLogoPath = info.info?.siteWaplogo?.trim()?.takeIf { it.isNotEmpty() }
        }
        // This also runs after a failed or nameless response, so either case ends with the host
        // name as the title.
        if (siteDisplayName.isNullOrEmpty()) siteDisplayName = fallback
    }

    // An active query wins, showing it with the current row count, e.g. "“cat” · 12 条"; text typed
    // but not yet searched shows a prompt to tap Search or press Enter; otherwise the subtitle is
    // empty and not drawn.
    val subtitle = when {
        activeQuery.isNotEmpty() -> "“$activeQuery” · ${vodRows.size} 条"
        searchInput.isNotEmpty() && activeQuery.isEmpty() -> "输入后点搜索或按回车"
        else -> ""
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    val displayHost = runCatching {
                        var u = baseUrl.trim()
                        if (!u.startsWith("http")) u = "https://$u"
                        URL(u).host?.removePrefix("www.")
                    }.getOrNull()?.takeIf { it.isNotBlank() } ?: baseUrl.trim()
                    val title = siteDisplayName?.takeIf { it.isNotEmpty() } ?: displayHost
                    val logoUrl = siteLogoPath?.let { RetrofitFactory.posterUrl(baseUrl, it) }
                    val subColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.62f)
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The logo and its 8dp gap appear only when a logo path was returned and
                        // posterUrl produced a non-null URL.
                        if (logoUrl != null) {
                            AsyncImage(
                                model = logoUrl,
                                contentDescription = title,
                                modifier = Modifier
                                    .size(32.dp)
                                    .clip(RoundedCornerShape(6.dp)),
                                contentScale = ContentScale.Crop,
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                        }
                        // weight(1f) gives the title column the width left after the logo.
                        Column(Modifier.weight(1f)) {
                            Text(text = title, style = MaterialTheme.typography.titleMedium)
                            if (subtitle.isNotEmpty()) {
                                Text(
                                    text = subtitle,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = subColor,
                                )
                            }
                        }
                    }
                },
                actions = {
                    Row(
                        modifier = Modifier.padding(end = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Refresh calls load() with the current category and whatever text is in
                        // the field, unlike the effect, which skips while text is present.
                        Box(
                            modifier = Modifier
                                .clip(MaterialTheme.shapes.small)
                                .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.06f))
                                .clickable {
                                    load()
                                }
                                .padding(horizontal = 8.dp, vertical = 6.dp),
                        ) {
                            Text(
                                text = "刷新",
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.primary,
                            )
                        }
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // Editing only updates searchInput; a request comes from the Search key, the Search
            // button, or the effect once the field is empty.
            OutlinedTextField(
                value = searchInput,
                onValueChange = {
                    searchInput = it
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = { Text("搜索影片") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(
                    onSearch = {
                        load()
                    },
                ),
                singleLine = true,
                trailingIcon = {
                    Row {
                        if (searchInput.isNotEmpty()) {
                            // Clearing the text also restarts the keyed effect, which calls load()
                            // with orderby "hits". This direct request sends none, and the later
                            // of the two responses sets vodRows.
                            TextButton(
                                onClick = {
                                    searchInput = ""
                                    activeQuery = ""
                                    scope.launch {
                                        // Sets loading and clears any old error before the
                                        // request, so the spinner or grid replaces a previous
                                        // error message.
                                        loading = true
                                        error = null
                                        try {
                                            val api = repository.apiFor(baseUrl)
                                            // Requests the first 40 rows of the selected category;
                                            // a typeId of 0 becomes null so All is asked for
                                            // without a category, and vodName is null because the
                                            // search was just cleared.
                                            val resp = api.vodList(
                                                offset = 0,
                                                limit = 40,
                                                typeId = selectedTypeId.takeIf { it > 0 },
                                                vodName = null,
                                                orderby = null,
                                            )
                                            // A code other than 1 shows msg as the error and keeps
                                            // the old rows; a successful response without info
                                            // empties the grid.
                                            if (resp.code != 1) error = resp.msg else vodRows = resp.info?.rows ?: emptyList()
                                        } catch (e: Exception) {
                                            // Exceptions become the error text, and the finally
                                            // block ends loading whether the request succeeded or
                                            // failed.
                                            error = e.message ?: e.toString()
                                        } finally {
                                            loading = false
                                        }
                                    }
                                },
                            ) { Text("清空") }
                        }
                        TextButton(
                            onClick = { load() },
                        ) { Text("搜索") }
                    }
                },
            )

            // The chip row stays hidden until typeRows has entries.
            if (typeRows.isNotEmpty()) {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    item {
                        // Each chip clears the search text and sets the category; both are keys of
                        // the load effect, so a change to either reloads. Tapping the already
                        // selected chip while the field is empty changes neither, so nothing
                        // reloads.
                        FilterChip(
                            selected = selectedTypeId == 0,
                            onClick = {
                                searchInput = ""
                                selectedTypeId = 0
                            },
                            label = { Text("全部") },
                        )
                    }
                    // LazyRow keys must be unique, so category ids are expected to be distinct.
                    // Rows whose JSON has no type_id all get id 0.
                    items(typeRows, key = { it.typeId }) { tp ->
                        val id = tp.typeId
                        // Selected when its id matches the current category; a null typeName gives
                        // an empty label.
                        FilterChip(
                            selected = selectedTypeId == id,
                            onClick = {
                                searchInput = ""
                                selectedTypeId = id
                            },
                            label = { Text(tp.typeName ?: "") },
                        )
                    }
                }
            }

            when {
                // Order matters: the spinner shows only while nothing is listed, so a reload keeps
                // the old grid visible, and an error then fills the whole area even if rows exist.
                loading && vodRows.isEmpty() -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                error != null -> {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .padding(24.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(text = error ?: "", color = MaterialTheme.colorScheme.error)
                    }
                }
                else -> {
                    // Two fixed columns of equal width, after 12dp padding and 10dp gaps.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        contentPadding = PaddingValues(12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Grid keys must also be unique. Rows whose JSON has no vod_id share key 0,
                        // and tapping one opens id 0.
                        items(vodRows, key = { it.vodId }) { row ->
                            VodPosterCard(
                                baseUrl = baseUrl,
                                row = row,
                                onClick = { onOpenDetail(row.vodId) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one grid cell, with the poster on top, then the title and a year/area line; the whole card
 * is clickable.
 */
@Composable
internal fun VodPosterCard(
    baseUrl: String,
    row: VodRow,
    onClick: () -> Unit,
) {
    // The poster URL comes from RetrofitFactory.posterUrl with the site base URL and the row's
    // picture path; a null result shows placeholder text instead of an image.
    val img = RetrofitFactory.posterUrl(baseUrl, row.vodPic)
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
    ) {
        Column {
            // An aspectRatio of 0.75 (width over height) makes the poster area 3:4 portrait, so a
            // 160dp-wide cell gets a poster about 213dp tall whether or not the image loads, which
            // keeps cards in a row aligned.
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.75f),
                contentAlignment = Alignment.TopStart,
            ) {
                if (img != null) {
                    // Crop fills the 3:4 box and trims whatever part of the image falls outside
                    // that ratio.
                    AsyncImage(
                        model = img,
                        contentDescription = row.vodName,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("无海报", style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            // A null name shows as blank; long names stop at two lines with an ellipsis.
            Text(
                text = row.vodName ?: "",
                modifier = Modifier.padding(8.dp),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleSmall,
            )
            // A null year or area is dropped before joining: both present gives "2020 · area",
            // only the year gives "2020", and neither gives an empty line.
            Text(
                text = listOfNotNull(row.vodYear, row.vodArea).joinToString(" · "),
                modifier = Modifier.padding(
                    horizontal = 8.dp,
                    vertical = 0.dp,
                ),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
