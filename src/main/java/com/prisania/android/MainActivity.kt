/*
 * Builds the app's entry screen: it takes the repository from the PrisaniaApp container, shows
 * HomeScreen inside PrisaniaTheme, and turns a poster tap into a request to open that title's play
 * page.
 */
package com.prisania.android

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.prisania.android.data.RetrofitFactory
import com.prisania.android.data.SiteConfig
import com.prisania.android.ui.screens.HomeScreen
import com.prisania.android.ui.theme.PrisaniaTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException unless the manifest's application class is
        // PrisaniaApp.
        val repository = (application as PrisaniaApp).container.repository
        setContent {
            PrisaniaTheme {
                HomeScreen(
                    repository = repository,
                    onOpenDetail = { vodId ->
                        val url = RetrofitFactory.playPageUrl(SiteConfig.BASE_URL, vodId)
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    },
                )
            }
        }
    }
}
