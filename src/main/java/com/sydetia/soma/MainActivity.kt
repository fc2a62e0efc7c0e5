package com.sydetia.soma

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import com.sydetia.soma.core.AppContainer
import com.sydetia.soma.core.LocalAppContainer
import com.sydetia.soma.ui.navigation.SomaNavGraph

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = AppContainer.get(applicationContext)
        setContent {
            MaterialTheme {
                CompositionLocalProvider(LocalAppContainer provides container) { SomaNavGraph() }
            }
        }
    }
}
