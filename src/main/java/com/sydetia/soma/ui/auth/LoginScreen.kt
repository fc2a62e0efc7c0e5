package com.sydetia.soma.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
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

@Composable
fun LoginScreen(onLoggedIn: (Boolean) -> Unit, onNavigateToRegister: () -> Unit) {
    val container = LocalAppContainer.current
    val vm: LoginViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                LoginViewModel(container.authRepository) as T
        },
    )

    LaunchedEffect(vm.loginSucceeded) {
        if (vm.loginSucceeded) onLoggedIn(vm.pinRequired)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SomaCream)
            .safeDrawingPadding()
            .verticalScroll(rememberScrollState())
            .padding(26.dp),
        verticalArrangement = Arrangement.Center,
    ) {
        Text("Connexion", color = SomaNavy, style = MaterialTheme.typography.headlineSmall)
        Text(
            "Content de te revoir.",
            modifier = Modifier.padding(top = 4.dp, bottom = 24.dp),
            color = SomaTextBody,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text("EMAIL", modifier = Modifier.padding(bottom = 7.dp), style = MaterialTheme.typography.labelLarge)
        SomaTextField(value = vm.email, onValueChange = vm::onEmailChange, keyboardType = KeyboardType.Email)
        Text("MOT DE PASSE", modifier = Modifier.padding(top = 14.dp, bottom = 7.dp), style = MaterialTheme.typography.labelLarge)
        SomaTextField(
            value = vm.password,
            onValueChange = vm::onPasswordChange,
            keyboardType = KeyboardType.Password,
            isPassword = true,
        )
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 8.dp)) {
            Checkbox(checked = vm.remember, onCheckedChange = vm::onRememberChange)
            Text("Rester connectée", color = SomaNavy)
        }

        vm.errorMessage?.let { ErrorBanner(it) }

        SomaButton(
            text = "Se connecter",
            modifier = Modifier.padding(top = 16.dp),
            style = SomaButtonStyle.Primary,
            loading = vm.isLoading,
            onClick = vm::submit,
        )
        TextButton(
            onClick = onNavigateToRegister,
            modifier = Modifier.padding(top = 4.dp),
            content = ComposableSingletonsLoginScreenKt.registerLinkLabel,
        )
    }
}
