/*
 * Runs a three-step onboarding flow in Compose, and all of its state lives in an
 * OnboardingViewModel built from the app container's profile repository. The screen reads vm.step
 * to choose the page, fill the progress bar and label the main button. That button moves forward
 * one step at a time and calls vm.finish on the last step, after which a LaunchedEffect watching
 * vm.finished calls onFinished. The date page turns the dialog's pick into an ISO date string for
 * vm.onPeriodDateChange, and the goals page toggles codes from ONBOARDING_GOALS through
 * vm.toggleGoal.
 */
package com.sydetia.soma.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sydetia.soma.core.LocalAppContainer
import com.sydetia.soma.ui.components.ErrorBanner
import com.sydetia.soma.ui.components.SomaButton
import com.sydetia.soma.ui.components.SomaButtonStyle
import com.sydetia.soma.ui.theme.SomaCream
import com.sydetia.soma.ui.theme.SomaLogo
import com.sydetia.soma.ui.theme.SomaNavy
import com.sydetia.soma.ui.theme.SomaTan
import java.time.Instant
import java.time.ZoneOffset

/** Goal toggles offered in the goals step (code to label). */
val ONBOARDING_GOALS = listOf(
    "understand" to "Comprendre mon cycle",
    "conceive" to "Essayer de concevoir",
    "symptoms" to "Suivre mes symptômes",
    "sport" to "Sport et énergie",
    "body" to "Poids et mensurations",
)

/**
 * This is internal rather than private so other files in this module can reuse the muted text
 * tone, while the three goal colours below stay file-private.
 */
internal val mutedText = Color(0xFFA9A6BE)
private val goalUnselectedBg = Color(0x0DFDF6F1)
private val goalUnselectedBorder = Color(0x24FDF6F1)
private val goalSelectedBg = Color(0x29C08A63)

/** Onboarding: 3 steps with progress segments and a skip button. */
@Composable
fun OnboardingScreen(onFinished: () -> Unit) {
    val container = LocalAppContainer.current
    // viewModel() calls this factory only when the current ViewModelStoreOwner has no
    // OnboardingViewModel yet, so recompositions reuse the same instance along with its step, date
    // and goals.
    val vm: OnboardingViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        // The cast is unchecked because the factory returns an OnboardingViewModel for whatever
        // class is requested.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            OnboardingViewModel(container.profileRepository) as T
    })
    // The effect is keyed on vm.finished, so it restarts each time the flag changes and calls
    // onFinished only once the flag reads true, which keeps navigation out of composition itself.
    LaunchedEffect(vm.finished) { if (vm.finished) onFinished() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SomaNavy)
            .safeDrawingPadding()
            .padding(26.dp),
    ) {
        // Progress: 3 segments (filled up to current step).
        Row(
            modifier = Modifier.padding(top = 6.dp, bottom = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Segment i is filled when step >= i + 1, so on step 2 segments 0 and 1 use SomaTan
            // and segment 2 keeps the unselected border colour.
            repeat(3) { i ->
                val filled = vm.step >= i + 1
                Box(
                    modifier = Modifier
                        .height(3.dp)
                        .weight(1f)
                        .clip(RoundedCornerShape(99.dp))
                        .background(if (filled) SomaTan else goalUnselectedBorder),
                )
            }
        }

        // With weight 1f this Box takes all leftover height, which pins the progress bar to the
        // top and the buttons to the bottom whatever the page content.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            // Any step other than 1 or 2 falls through to the goals page, so a step value past 3
            // still shows a page.
            when (vm.step) {
                1 -> WelcomeStep()
                2 -> PeriodDateStep(vm)
                else -> GoalsStep(vm)
            }
        }

        // The banner sits between the page and the buttons and appears only while the view model
        // holds an error message.
        vm.errorMessage?.let { ErrorBanner(it) }

        Column {
            // The label and the action both key off vm.step: "Continuer" covers step 2, and from
            // step 3 onward a click calls vm.finish instead of advancing, with the spinner tied to
            // vm.isLoading.
            SomaButton(
                text = when (vm.step) {
                    1 -> "Commencer"
                    3 -> "Ouvrir Soma"
                    else -> "Continuer"
                },
                style = SomaButtonStyle.Light,
                loading = vm.isLoading,
                onClick = {
                    if (vm.step >= 3) vm.finish() else vm.goToStep(vm.step + 1)
                },
            )
            // Skipping calls onFinished straight away from any step, without going through
            // vm.finish or the view model's finished flag.
            TextButton(onClick = onFinished) { Text("Passer pour l'instant") }
        }
    }
}

@Composable
private fun WelcomeStep() {
    Column {
        SomaLogo(modifier = Modifier.padding(bottom = 30.dp), size = 86.dp, crescentColor = SomaCream)
        Text(
            text = "Ton corps a\nune logique.",
            style = MaterialTheme.typography.headlineMedium,
            color = SomaCream,
            fontSize = 38.sp,
        )
        Text(
            text = "Soma la met en évidence : règles, humeur, symptômes, énergie. " +
                "Sans jugement, sans tabou, et sans revendre tes données.",
            modifier = Modifier.padding(top = 16.dp),
            style = MaterialTheme.typography.bodyLarge,
            color = mutedText,
        )
    }
}

@Composable
private fun PeriodDateStep(vm: OnboardingViewModel) {
    // This uses plain remember, so the open or closed state of the dialog is lost when this page
    // leaves composition, for example on a step change.
    var showPicker by remember { mutableStateOf(false) }
    Column {
        StepEyebrow("Étape 1 sur 3")
        Text(
            text = "Quand ont commencé tes dernières règles ?",
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.headlineSmall,
            color = SomaCream,
        )
        Text(
            text = "Une date approximative suffit — tu pourras corriger dans le calendrier.",
            modifier = Modifier.padding(top = 10.dp, bottom = 22.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = mutedText,
        )
        // The whole card is clickable but only opens the dialog; the stored date changes only
        // through the dialog's confirm button.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(goalUnselectedBg)
                .clickable { showPicker = true }
                .padding(18.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // This shows the stored ISO string as it is, or a prompt until a date has been chosen.
            Text(
                text = vm.periodDate ?: "Choisir une date",
                style = MaterialTheme.typography.bodyLarge,
                color = mutedText,
            )
        }
    }
    if (showPicker) {
        // The state is created inside the if, so it is discarded when the dialog closes and each
        // opening starts with no selection rather than the stored vm.periodDate.
        val state = rememberDatePickerState()
        // Confirming without picking a day just closes the dialog and leaves vm.periodDate
        // unchanged. Converting in UTC keeps the day that was tapped, whereas a device zone behind
        // UTC would turn that midnight instant into the previous day.
        DatePickerDialog(
            onDismissRequest = { showPicker = false },
            confirmButton = {
                TextButton(onClick = {
                    // Selected millis are UTC midnight; store as an ISO local date.
                    state.selectedDateMillis?.let { millis ->
                        vm.onPeriodDateChange(
                            Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC)
                                .toLocalDate().toString(),
                        )
                    }
                    showPicker = false
                }) { Text("Valider") }
            },
            dismissButton = { TextButton(onClick = { showPicker = false }) { Text("Annuler") } },
        ) { DatePicker(state = state) }
    }
}

@Composable
private fun GoalsStep(vm: OnboardingViewModel) {
    Column {
        StepEyebrow("Étape 2 sur 3")
        Text(
            text = "Qu'est-ce que tu veux suivre ?",
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.headlineSmall,
            color = SomaCream,
        )
        Text(
            text = "Ça décide de ce que tu vois à l'accueil. Modifiable à tout moment.",
            modifier = Modifier.padding(top = 10.dp, bottom = 20.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = mutedText,
        )
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Rows follow the list order, and membership is tested by code, so selectedGoals holds
            // codes such as "sport", never labels.
            ONBOARDING_GOALS.forEach { (code, label) ->
                val selected = code in vm.selectedGoals
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(18.dp))
                        .background(if (selected) goalSelectedBg else goalUnselectedBg)
                        .clickable { vm.toggleGoal(code) }
                        .padding(horizontal = 18.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // onCheckedChange ignores the new value and toggles, like the row's click, so
                    // either route flips the same code once per tap.
                    Checkbox(
                        checked = selected,
                        onCheckedChange = { vm.toggleGoal(code) },
                        colors = CheckboxDefaults.colors(checkedColor = SomaTan, uncheckedColor = mutedText),
                    )
                    Text(
                        text = label,
                        modifier = Modifier.padding(start = 8.dp),
                        color = if (selected) SomaCream else mutedText,
                    )
                }
            }
        }
    }
}

@Composable
private fun StepEyebrow(text: String) {
    // Kotlin's uppercase() does not depend on the device locale, so "Étape 1 sur 3" renders as
    // "ÉTAPE 1 SUR 3" on every device.
    Text(
        text = text.uppercase(),
        style = MaterialTheme.typography.labelLarge,
        color = SomaTan,
    )
}
