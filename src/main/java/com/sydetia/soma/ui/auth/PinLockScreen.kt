/*
 * Renders a PIN unlock screen backed by a PinLockViewModel built from the app container's auth
 * repository. Typed digits go to the view model's onPinChange, and the button calls submit. The
 * screen reads pin, errorMessage, isLoading and unlocked back from the view model. When unlocked
 * becomes true, an effect calls onUnlocked; logout skips the view model and calls onLogout
 * directly.
 */
package com.sydetia.soma.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sydetia.soma.core.LocalAppContainer
import com.sydetia.soma.ui.components.ErrorBanner
import com.sydetia.soma.ui.components.SomaButton
import com.sydetia.soma.ui.components.SomaButtonStyle
import com.sydetia.soma.ui.theme.SomaLogo
import com.sydetia.soma.ui.theme.somaCream
import com.sydetia.soma.ui.theme.somaNavy
import com.sydetia.soma.ui.theme.somaTextBody

@Composable
fun PinLockScreen(
    onUnlocked: () -> Unit,
    onLogout: () -> Unit,
) {
    val appContainer = LocalAppContainer.current
    // The factory runs only when the current ViewModelStoreOwner has no PinLockViewModel yet, so
    // the repository captured at first creation is kept across recompositions.
    val viewModel = viewModel<PinLockViewModel>(
        factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The cast is unchecked because create is generic; it relies on this factory being
                // asked only for PinLockViewModel, as the viewModel call below requests.
                @Suppress("UNCHECKED_CAST")
                return PinLockViewModel(appContainer.authRepository) as T
            }
        },
    )

    // Keyed on unlocked, the effect restarts only when the flag changes. The if stops a false
    // value from firing the callback, so the first composition with unlocked false does nothing.
    LaunchedEffect(viewModel.unlocked) {
        if (viewModel.unlocked) {
            onUnlocked()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(somaCream)
            .safeDrawingPadding()
            .padding(26.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        SomaLogo(size = 52.dp, crescentColor = somaNavy)
        Text("Soma", style = MaterialTheme.typography.headlineSmall, color = somaNavy, modifier = Modifier.padding(top = 18.dp))
        Text(
            text = "Entre ton code PIN pour continuer.",
            style = MaterialTheme.typography.bodyMedium,
            color = somaTextBody,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 4.dp, bottom = 24.dp),
        )

        // NumberPassword with isPassword masks the input and asks for a digit keyboard; any
        // filtering or length limit is left to onPinChange.
        SomaTextField(
            value = viewModel.pin,
            onValueChange = viewModel::onPinChange,
            keyboardType = KeyboardType.NumberPassword,
            isPassword = true,
        )

        // The banner appears only while errorMessage is non-null.
        viewModel.errorMessage?.let { ErrorBanner(message = it) }

        SomaButton(
            text = "Déverrouiller",
            style = SomaButtonStyle.Primary,
            loading = viewModel.isLoading,
            onClick = viewModel::submit,
            modifier = Modifier.padding(top = 16.dp),
        )
        TextButton(onClick = onLogout, modifier = Modifier.padding(top = 8.dp), content = ComposableSingletonsPinLockScreenKt.logoutLabel)
    }
}
