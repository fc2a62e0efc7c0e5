/*
 * Shows the account-creation form and connects it to a RegisterViewModel built from the app
 * container's auth repository. Each field shows a view-model property and sends edits back through
 * its change handler. The button calls submit, and the screen reads isLoading, errorMessage and
 * registerSucceeded back to show the button's loading state and the error banner, and to leave the
 * screen. Both ways out, success and going to login, are callbacks given by the caller.
 */
package com.sydetia.soma.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sydetia.soma.core.LocalAppContainer
import com.sydetia.soma.ui.components.ErrorBanner
import com.sydetia.soma.ui.components.SomaButton
import com.sydetia.soma.ui.components.SomaButtonStyle
import com.sydetia.soma.ui.theme.SomaCream
import com.sydetia.soma.ui.theme.SomaNavy
import com.sydetia.soma.ui.theme.SomaTextBody
import com.sydetia.soma.ui.theme.SomaTextLabel
import java.util.Locale

@Composable
fun RegisterScreen(onRegisterSuccess: () -> Unit, onNavigateToLogin: () -> Unit) {
    val container = LocalAppContainer.current
    // viewModel() keeps one instance per owner, so this factory runs only when no
    // RegisterViewModel exists yet, and the instance survives recomposition and configuration
    // changes.
    val vm: RegisterViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // create is generic, so the cast cannot be checked: whatever class is requested, this
            // factory returns a RegisterViewModel.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                RegisterViewModel(container.authRepository) as T
        },
    )

    // Re-runs whenever the registration result changes
    LaunchedEffect(vm.registerSucceeded) {
        // The effect runs again each time the key changes, but it calls the callback only on true,
        // so a flip back to false does nothing.
        if (vm.registerSucceeded) onRegisterSuccess()
    }

    // background comes before safeDrawingPadding so the cream colour also fills behind the system
    // bars, and verticalScroll comes before padding so the 26 dp margin scrolls along with the
    // content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SomaCream)
            .safeDrawingPadding()
            .verticalScroll(rememberScrollState())
            .padding(26.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Crée ton compte",
            color = SomaNavy,
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(
            text = "Soma, ton suivi de cycle et de santé féminine.",
            modifier = Modifier.padding(top = 4.dp, bottom = 24.dp),
            color = SomaTextBody,
            style = MaterialTheme.typography.bodyMedium,
        )

        FieldLabelText("Prénom (optionnel)")
        // The username is optional, and the matching label says so.
        SomaTextField(value = vm.username, onValueChange = vm::onUsernameChange)

        FieldLabelText("Email", modifier = Modifier.padding(top = 14.dp))
        SomaTextField(
            value = vm.email,
            onValueChange = vm::onEmailChange,
            keyboardType = KeyboardType.Email,
        )

        FieldLabelText("Mot de passe (8 caractères min.)", modifier = Modifier.padding(top = 14.dp))
        SomaTextField(
            value = vm.password,
            onValueChange = vm::onPasswordChange,
            keyboardType = KeyboardType.Password,
            isPassword = true,
        )

        FieldLabelText("Confirme le mot de passe", modifier = Modifier.padding(top = 14.dp))
        SomaTextField(
            value = vm.passwordConfirm,
            onValueChange = vm::onPasswordConfirmChange,
            keyboardType = KeyboardType.Password,
            isPassword = true,
        )

        // The banner is shown only while errorMessage is non-null.
        vm.errorMessage?.let { ErrorBanner(it) }

        // loading reflects the view model's isLoading while submit runs.
        SomaButton(
            text = "S'inscrire",
            modifier = Modifier.padding(top = 20.dp),
            style = SomaButtonStyle.Primary,
            loading = vm.isLoading,
            onClick = vm::submit,
        )

        // Only calls the caller's navigation callback; the view model is not involved.
        TextButton(
            onClick = onNavigateToLogin,
            modifier = Modifier.padding(top = 4.dp),
            content = ComposableSingletonsRegisterScreenKt.loginLinkLabel,
        )
    }
}

@Composable
private fun FieldLabelText(text: String, modifier: Modifier = Modifier) {
    // Locale.ROOT keeps the casing the same on every device, so "Prénom (optionnel)" becomes
    // "PRÉNOM (OPTIONNEL)" whatever the system language is.
    Text(
        text = text.uppercase(Locale.ROOT),
        modifier = modifier.padding(bottom = 7.dp),
        color = SomaTextLabel,
        style = MaterialTheme.typography.labelLarge,
    )
}
