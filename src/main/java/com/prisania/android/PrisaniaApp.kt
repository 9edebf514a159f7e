/*
 * Creates the app-wide container in onCreate; reading it earlier throws
 * UninitializedPropertyAccessException.
 */
package com.prisania.android

import android.app.Application

class PrisaniaApp : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer()
    }
}
