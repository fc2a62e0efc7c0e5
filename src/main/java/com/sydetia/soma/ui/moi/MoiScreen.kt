/*
 * Builds the account settings screen as one scrolling list: an account header, a premium status
 * card or upsell banner, the profile list with an inline add form, cycle sliders for the active
 * profile, notification toggles, doctor links, PIN controls and a logout link. The screen gets its
 * MoiViewModel from the app container and collects the view model's user, profile and settings
 * flows as state, so new values redraw the list. User edits are kept in local remembered drafts
 * and sent to the view model only on a confirming action, such as a button tap, the end of a
 * slider drag or a toggle change. Logout takes two steps: the link calls the view model, and an
 * effect watching its logged-out flag then invokes the navigation callback.
 */
package com.sydetia.soma.ui.moi

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sydetia.soma.core.LocalAppContainer
import com.sydetia.soma.ui.components.SomaButton
import com.sydetia.soma.ui.components.SomaButtonStyle
import com.sydetia.soma.ui.components.SomaCard
import com.sydetia.soma.ui.components.ErrorBanner
import com.sydetia.soma.ui.components.bottomChromeContentPadding
import com.sydetia.soma.ui.theme.somaBordeaux
import com.sydetia.soma.ui.theme.somaCream
import com.sydetia.soma.ui.theme.somaNavy
import com.sydetia.soma.ui.theme.somaNavy2
import com.sydetia.soma.ui.theme.somaPurpleBg
import com.sydetia.soma.ui.theme.somaPurpleText
import com.sydetia.soma.ui.theme.somaTan
import com.sydetia.soma.ui.theme.somaTextBody
import com.sydetia.soma.ui.theme.somaTextLabel
import com.sydetia.soma.ui.theme.somaTextMuted

@Composable
fun MoiScreen(
    onLoggedOut: () -> Unit,
    onOpenPremium: () -> Unit,
    onOpenGuide: () -> Unit,
) {
    val container = LocalAppContainer.current
    // The factory builds the view model from the container's profile, auth and session objects;
    // viewModel() calls it only when no instance exists yet for this owner. The cast is unchecked
    // because the factory ignores modelClass and always returns a MoiViewModel.
    val vm: MoiViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            MoiViewModel(container.profileRepository, container.authRepository, container.sessionManager) as T
    })
    val user by vm.user.collectAsState()
    val profiles by vm.profiles.collectAsState()
    val activeId by vm.activeProfileId.collectAsState()
    val notif by vm.notificationSettings.collectAsState()
    var newProfileName by remember { mutableStateOf("") }
    var showAddProfile by remember { mutableStateOf(false) }
    var pinDraft by remember { mutableStateOf("") }

    // The effect is keyed on the flag's current value, so it restarts whenever that value changes
    // between compositions; onLoggedOut runs only after the flag reads true.
    LaunchedEffect(vm.loggedOut) {
        if (vm.loggedOut) onLoggedOut()
    }

    // This is null when the profile list is empty or no profile carries activeId, and the cycle
    // settings section below is then left out.
    val activeProfile = profiles.find { it.id == activeId }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, top = 4.dp, end = 20.dp, bottom = bottomChromeContentPadding()),
    ) {
        item { SettingsGroupTitle("Mon compte") }
        item {
            SomaCard(modifier = Modifier.padding(bottom = 14.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier.size(58.dp).clip(CircleShape).background(somaPurpleBg),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The initial falls back from the username's first character to the
                        // email's, then to '?'. For example, a null username and an email starting
                        // with 'k' give 'K'.
                        val initial = (user?.username?.firstOrNull() ?: user?.email?.firstOrNull() ?: '?').uppercaseChar()
                        Text(initial.toString(), style = MaterialTheme.typography.headlineSmall, color = somaPurpleText)
                    }
                    Column(Modifier.padding(start = 15.dp)) {
                        // A blank or null username falls back to the email, and a missing email
                        // falls back to an empty string.
                        Text(user?.username?.takeIf { it.isNotBlank() } ?: user?.email.orEmpty(), style = MaterialTheme.typography.titleLarge, color = somaNavy)
                        Text(user?.email.orEmpty(), style = MaterialTheme.typography.bodySmall, color = somaTextMuted, modifier = Modifier.padding(top = 3.dp))
                    }
                }
            }
        }
        item {
            // The `== true` comparison treats a null user or a null flag as non-premium, so the
            // upsell banner shows until the user loads. Both branches open the premium screen.
            if (user?.is_premium == true) {
                SomaCard(modifier = Modifier.clickable(onClick = onOpenPremium)) {
                    Text(
                        "Statut : ${user?.premium_type}",
                        style = MaterialTheme.typography.bodyLarge,
                        color = somaNavy,
                    )
                }
            } else {
                // Clip comes before the background so the gradient gets rounded corners. Clickable
                // comes before padding so the padded area also responds to taps.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(24.dp))
                        .background(Brush.linearGradient(listOf(somaNavy, somaNavy2)))
                        .clickable(onClick = onOpenPremium)
                        .padding(20.dp)
                        .padding(bottom = 6.dp),
                ) {
                    Column {
                        Text("OFFRE GRATUITE", style = MaterialTheme.typography.labelLarge, color = somaTan)
                        Text(
                            "Passer à Soma Complet",
                            style = MaterialTheme.typography.titleLarge,
                            color = somaCream,
                            modifier = Modifier.padding(top = 8.dp, bottom = 10.dp),
                        )
                        Text(
                            "Débloque le scanner illimité et les corrélations.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = Color(0xFFB3B0C4),
                        )
                    }
                }
            }
        }
        item { SettingsGroupTitle("Profils") }
        item {
            SomaCard(padding = 4.dp) {
                // Tapping the active profile's row does nothing. Any other row asks the view model
                // to switch to that profile.
                profiles.forEach { profile ->
                    val selected = profile.id == activeId
                    SettingsRow(
                        title = profile.label,
                        subtitle = if (selected) "Actif" else "Activer",
                        onClick = { if (!selected) vm.switchProfile(profile.id) },
                        showDivider = true,
                    )
                }
                // The inline form replaces the "add" row while open, and it stays open until a
                // non-blank name is submitted.
                if (showAddProfile) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        OutlinedTextField(
                            value = newProfileName,
                            onValueChange = { newProfileName = it },
                            modifier = Modifier.weight(1f),
                            placeholder = { Text("Prénom / surnom") },
                        )
                    }
                    SomaButton(
                        "Ajouter",
                        onClick = {
                            if (newProfileName.isNotBlank()) {
                                // The name is passed exactly as typed, with no trimming. A blank
                                // entry never reaches this call, and the form then stays open with
                                // its text.
                                vm.createProfile(newProfileName)
                                newProfileName = ""
                                showAddProfile = false
                            }
                        },
                        style = SomaButtonStyle.Outline,
                        modifier = Modifier.padding(bottom = 10.dp),
                    )
                } else {
                    SettingsRow(
                        title = "+ Ajouter un profil",
                        subtitle = "",
                        onClick = { showAddProfile = true },
                        color = somaBordeaux,
                        showDivider = false,
                    )
                }
            }
        }
        if (activeProfile != null) {
            item { SettingsGroupTitle("Réglages cycle") }
            item {
                SomaCard {
                    // The drafts are keyed on the profile id. They reset to the stored averages
                    // when a different profile becomes active, but not when the same profile's
                    // stored values change.
                    var cycleLength by remember(activeProfile.id) { mutableStateOf(activeProfile.avg_cycle_length) }
                    var periodLength by remember(activeProfile.id) { mutableStateOf(activeProfile.avg_period_length) }
                    Text("Durée de cycle : $cycleLength jours", style = MaterialTheme.typography.bodyMedium, color = somaTextBody)
                    // The float is truncated, so dragging to 28.7 shows and saves 28. Only the end
                    // of a drag calls the view model, which sends both current lengths together
                    // with the profile's unchanged tracking mode.
                    Slider(
                        value = cycleLength.toFloat(),
                        onValueChange = { cycleLength = it.toInt() },
                        valueRange = 15f..60f,
                        onValueChangeFinished = { vm.updateCycleSettings(cycleLength, periodLength, activeProfile.tracking_mode) },
                        colors = SliderDefaults.colors(thumbColor = somaBordeaux, activeTrackColor = somaBordeaux),
                    )
                    Text("Durée des règles : $periodLength jours", style = MaterialTheme.typography.bodyMedium, color = somaTextBody)
                    // This works the same way as the cycle slider, within a range of 1 to 15 days.
                    // Because each save sends both drafts, an unsaved value from one slider is
                    // stored along with the other.
                    Slider(
                        value = periodLength.toFloat(),
                        onValueChange = { periodLength = it.toInt() },
                        valueRange = 1f..15f,
                        onValueChangeFinished = { vm.updateCycleSettings(cycleLength, periodLength, activeProfile.tracking_mode) },
                        colors = SliderDefaults.colors(thumbColor = somaBordeaux, activeTrackColor = somaBordeaux),
                    )
                }
            }
        }
        item { SettingsGroupTitle("Notifications") }
        item {
            SomaCard(padding = 4.dp) {
                // These toggles start from the account's stored settings and follow them when
                // the view model publishes new ones.
                var notifPeriod by remember(notif) { mutableStateOf(notif.period_reminder) }
                var notifOvulation by remember(notif) { mutableStateOf(notif.ovulation_reminder) }
                var notifHydration by remember(notif) { mutableStateOf(notif.hydration_reminder) }
                // The local value is written before the call, so the view model always receives
                // the full set of three flags with the new one already applied.
                SettingsToggleRow("Alerte règles prévues", notifPeriod) {
                    notifPeriod = it
                    vm.updateNotificationSettings(notifPeriod, notifOvulation, notifHydration)
                }
                SettingsToggleRow("Alerte ovulation", notifOvulation) {
                    notifOvulation = it
                    vm.updateNotificationSettings(notifPeriod, notifOvulation, notifHydration)
                }
                SettingsToggleRow("Rappel d'hydratation", notifHydration, showDivider = true) {
                    notifHydration = it
                    vm.updateNotificationSettings(notifPeriod, notifOvulation, notifHydration)
                }
            }
        }
        item { SettingsGroupTitle("Médecin") }
        item {
            SomaCard(padding = 4.dp) {
                SettingsRow("Guide", subtitle = "", onClick = onOpenGuide, showDivider = true)
                SettingsRow("Rapport pour ma gynéco", subtitle = "PDF", onClick = { }, showDivider = false)
            }
        }
        item { SettingsGroupTitle("Sécurité") }
        item {
            SomaCard {
                // Any edit that would leave more than six characters or any non-digit is dropped
                // as a whole. Pasting "12a4", for instance, leaves the previous draft unchanged.
                OutlinedTextField(
                    value = pinDraft,
                    onValueChange = { if (it.length <= 6 && it.all(Char::isDigit)) pinDraft = it },
                    label = { Text(if (user?.has_pin == true) "Nouveau code PIN" else "Activer un code PIN") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Only a PIN of 4 to 6 digits is sent, and the draft is then cleared. A shorter
                // draft is ignored silently and stays in the field.
                SomaButton("Enregistrer", onClick = { if (pinDraft.length >= 4) { vm.setPin(pinDraft); pinDraft = "" } }, style = SomaButtonStyle.Dark, modifier = Modifier.padding(top = 12.dp))
                // The disable option appears only when the loaded user reports an existing PIN. A
                // null user hides it.
                if (user?.has_pin == true) {
                    SomaButton("Désactiver le PIN", onClick = { vm.removePin() }, style = SomaButtonStyle.Outline, modifier = Modifier.padding(top = 8.dp))
                }
            }
        }
        item {
            // Any error from the view model appears just above the logout link, at the end of the
            // list.
            vm.errorMessage?.let { ErrorBanner(it) }
            Text(
                "Se déconnecter",
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { vm.logout() }
                    .padding(vertical = 20.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = somaTextMuted,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
internal fun SettingsGroupTitle(text: String) {
    // Group titles are always shown in upper case, whatever casing the caller passes.
    Text(
        text.uppercase(),
        modifier = Modifier.padding(top = 20.dp, bottom = 9.dp),
        style = MaterialTheme.typography.labelLarge,
        color = somaTextLabel,
    )
}

@Composable
private fun SettingsRow(
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    color: Color = somaNavy,
    showDivider: Boolean = true,
) {
    // Making the whole row clickable before padding it means the full padded height responds to
    // taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight pushes the title into all the spare width, which keeps the subtitle at the
        // right edge. A blank subtitle is not drawn at all.
        Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge, color = color)
        if (subtitle.isNotBlank()) {
            Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = somaTextMuted)
        }
    }
}

@Composable
private fun SettingsToggleRow(
    label: String,
    value: Boolean,
    showDivider: Boolean = false,
    onValueChange: (Boolean) -> Unit,
) {
    // The row holds no state of its own. The switch shows only the value passed in, so the caller
    // has to store the new value for the change to remain visible.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge, color = somaNavy)
        Switch(
            checked = value,
            onCheckedChange = onValueChange,
            colors = SwitchDefaults.colors(checkedTrackColor = somaBordeaux),
        )
    }
}
