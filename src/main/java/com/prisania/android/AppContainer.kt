/*
 * Holds one shared repository instance, created once per container object.
 */
package com.prisania.android

import com.prisania.android.data.PrisaniaRepository

class AppContainer {
    val repository = PrisaniaRepository()
}
