/*
 * Wraps composable content in a Material 3 theme fixed to one dark color scheme, with no light
 * variant or system-setting check.
 */
package com.prisania.android.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val Teal = Color(0xFF00E7E7)
private val Bg = Color(0xFF121212)
private val Surface = Color(0xFF1A1A1A)

/**
 * Secondary repeats the teal primary; roles left unset keep darkColorScheme defaults.
 */
private val DarkColors = darkColorScheme(
    primary = Teal,
    onPrimary = Color.Black,
    secondary = Teal,
    background = Bg,
    onBackground = Color(0xFFE0E0E0),
    surface = Surface,
    onSurface = Color(0xFFE0E0E0),
)

@Composable
fun PrisaniaTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = DarkColors, content = content)
}
