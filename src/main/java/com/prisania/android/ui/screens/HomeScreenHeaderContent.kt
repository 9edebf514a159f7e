/*
 * Renders a header row with an optional rounded logo next to a two-line text block: the site name
 * above a smaller, dimmed title. The logo URL is built from the base URL and logo path. The image
 * is shown only when that yields a non-null URL, and otherwise the text starts at the row's edge.
 */
package com.prisania.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.prisania.android.data.RetrofitFactory

@Composable
internal fun HomeScreenHeaderContent(
    siteDisplayName: String?,
    siteLogoPath: String?,
    baseUrl: String,
    title: String,
) {
    // A null display name becomes an empty string, so the name text and the image description are
    // never null.
    val name = siteDisplayName.orEmpty()
    val logoUrl = RetrofitFactory.posterUrl(baseUrl, siteLogoPath)
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The image and its 10dp gap are skipped together, so a missing logo leaves no indent.
        if (logoUrl != null) {
            AsyncImage(
                model = logoUrl,
                contentDescription = name,
                contentScale = ContentScale.Crop,
                modifier =
                    Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(8.dp)),
            )
            Spacer(Modifier.width(10.dp))
        }
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The name is capped at one line with an ellipsis so a long site name cannot make the
            // header taller; the title below has no such cap.
            Text(
                text = name,
                style = MaterialTheme.typography.titleLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = title,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
            )
        }
    }
}
