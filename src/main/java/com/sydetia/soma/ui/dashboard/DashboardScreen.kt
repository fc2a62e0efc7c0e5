/*
 * Renders the home dashboard from a DashboardViewModel built with the app container's repositories
 * and session manager. Its UiState flow selects between a full-screen loader, an error banner, or
 * the dashboard content. On success, DashboardContent stacks the following in a lazy column: a
 * greeting, the cycle ring, next-period and average-cycle stats, today's log, an optional guide
 * teaser, and an upsell card for non-premium users. Ovulation day and fertile window are derived
 * here from the profile's average cycle length. Small helpers turn ISO date strings into French
 * labels and fall back instead of throwing when parsing fails.
 */
package com.sydetia.soma.ui.dashboard

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sydetia.soma.core.LocalAppContainer
import com.sydetia.soma.core.UiState
import com.sydetia.soma.ui.components.ErrorBanner
import com.sydetia.soma.ui.components.FullScreenLoading
import com.sydetia.soma.ui.components.PremiumUpsellCard
import com.sydetia.soma.ui.components.SomaCard
import com.sydetia.soma.ui.components.bottomChromeContentPadding
import com.sydetia.soma.ui.theme.somaBordeaux
import com.sydetia.soma.ui.theme.somaCream
import com.sydetia.soma.ui.theme.somaNavy
import com.sydetia.soma.ui.theme.somaTan
import com.sydetia.soma.ui.theme.somaTextBody
import com.sydetia.soma.ui.theme.somaTextLabel
import com.sydetia.soma.ui.theme.somaTextMuted
import com.sydetia.soma.ui.theme.somaWaterSelectedBorder
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Entry point for the dashboard. It obtains the ViewModel, collects its state, and delegates
 * rendering by case; onBack is accepted but not read here.
 */
@Composable
fun DashboardScreen(
    onBack: () -> Unit = {},
    onArticleClick: (String) -> Unit = {},
) {
    val appContainer = LocalAppContainer.current
    // viewModel() keeps one instance per owner, so the factory's create only runs when no
    // DashboardViewModel exists yet for this owner.
    val viewModel: DashboardViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // create is generic in T but always builds a DashboardViewModel whatever modelClass
            // asks for, hence the unchecked cast.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return DashboardViewModel(
                    cycleRepository = appContainer.cycleRepository,
                    hydrationRepository = appContainer.hydrationRepository,
                    journalRepository = appContainer.journalRepository,
                    guideRepository = appContainer.guideRepository,
                    sessionManager = appContainer.sessionManager,
                ) as T
            }
        },
    )
    // collectAsState recomposes this screen each time the state flow emits a new UiState.
    val uiState by viewModel.state.collectAsState()

    // Binding the subject to s lets the branches smart-cast to reach message and data.
    when (val s = uiState) {
        is UiState.Loading -> FullScreenLoading(Modifier.fillMaxSize())
        is UiState.Error -> Column(Modifier.fillMaxSize().padding(20.dp)) { ErrorBanner(s.message) }
        is UiState.Success -> DashboardContent(s.data, viewModel, onArticleClick)
    }
}

/**
 * Builds the scrolling dashboard from loaded data. Items only appear for optional parts (teaser,
 * upsell) when their condition holds.
 */
@Composable
private fun DashboardContent(
    data: DashboardData,
    viewModel: DashboardViewModel,
    onArticleClick: (String) -> Unit,
) {
    val sessionManager = LocalAppContainer.current.sessionManager
    val user by sessionManager.cachedUser.collectAsState()
    // Prefers a non-blank username, else the email's local part, e.g. email "x@y" gives "x". A
    // null user yields an empty name after "Bonjour ".
    val firstName = user?.let { u ->
        val un = u.username?.takeIf { it.isNotBlank() }
        if (!un.isNullOrBlank()) un else u.email.substringBefore('@')
    } ?: ""

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, top = 4.dp, end = 20.dp, bottom = bottomChromeContentPadding()),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            // The pattern gives French weekday, day number and month name. Uppercasing with
            // Locale.ROOT keeps the case mapping independent of the device locale.
            val todayFormatted = LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.FRENCH))
                .uppercase(Locale.ROOT)
            Text(todayFormatted, style = MaterialTheme.typography.labelLarge, color = somaTextLabel)
            Row(verticalAlignment = Alignment.Top) {
                Text("Bonjour ", color = somaNavy, style = MaterialTheme.typography.headlineMedium)
                Text(firstName, color = somaBordeaux, style = MaterialTheme.typography.headlineMedium)
            }
        }

        item {
            val cycleInfo = data.cycleDayInfo
            val profile = data.profile
            // Ovulation is placed 14 days before cycle end, and the fertile window runs five days
            // before it to one day after, clamped to 1..cycleLen. With the default 28 this gives
            // ovDay 14 and window 9..15; with 21 it gives ovDay 7 and window 2..8.
            val cycleLen = profile?.avg_cycle_length ?: 28
            val ovDay = cycleLen - 14
            val fertStart = max(1, ovDay - 5)
            val fertEnd = min(cycleLen, ovDay + 1)
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                if (cycleInfo != null) {
                    // Bleeding is drawn from day 1 to the average period length, defaulting to 5
                    // days when no profile is loaded.
                    CycleProgressRing(
                        cycleNumber = data.cycleCount,
                        phase = cycleInfo.phase,
                        cycleLength = cycleLen,
                        bleedEndDay = profile?.avg_period_length ?: 5,
                        currentDay = cycleInfo.dayInCycle,
                        bleedStartDay = 1,
                        subtitle = todaySubtitle(cycleInfo.dayInCycle, ovDay, fertStart, fertEnd),
                    )
                } else {
                    // Fallback when there is no cycle day info, so no ring or subtitle can be
                    // computed.
                    Column(
                        modifier = Modifier.padding(vertical = 40.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            "Aucun cycle enregistré pour l'instant.",
                            style = MaterialTheme.typography.bodyLarge,
                            color = somaTextBody,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }

        item {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Both values come from next_period_start. When it is missing the card shows a
                // dash and an empty subtitle, which StatCard then hides.
                StatCard(
                    "Prochaines règles",
                    data.predictions?.next_period_start?.let { formatShortDate(it) } ?: "—",
                    data.predictions?.next_period_start?.let { daysUntilLabel(it) } ?: "",
                    Modifier.weight(1f),
                )
                // "cycle" and "suivi" take an s only when the count exceeds 1, so both 0 and 1
                // stay singular.
                StatCard(
                    "Cycle moyen",
                    "${data.profile?.avg_cycle_length ?: 28} j",
                    "${data.cycleCount} cycle${if (data.cycleCount > 1) "s" else ""} suivi${if (data.cycleCount > 1) "s" else ""}",
                    Modifier.weight(1f),
                )
            }
        }

        item {
            SectionLabel("Noté aujourd'hui")
            SomaCard(cornerRadius = 6.dp) {
                // Missing mood or energy values show a dash; energy is printed out of ten, e.g. 7
                // becomes "7/10".
                val t = data.today
                TodayLogRow("Humeur", t.moodLabel ?: "—", somaTan)
                val energyStr = t.energyLevel?.let { "$it/10" } ?: "—"
                TodayLogRow("Énergie", energyStr, somaBordeaux)
                TodayLogRow("Symptômes", "${t.symptomsCount} noté${if (t.symptomsCount > 1) "s" else ""}", somaBordeaux)
                TodayLogRow("Hydratation", "${t.waterMl} ml", somaWaterSelectedBorder)
            }
        }

        // The teaser item is only added when a teaser exists; tapping it hands its slug to
        // onArticleClick.
        data.guideTeaser?.let { teaser ->
            item {
                SectionLabel("Pour toi cette semaine")
                // Modifier order matters here. clip precedes background so the fill is rounded,
                // and clickable precedes padding so the padded area is tappable too.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(22.dp))
                        .background(somaNavy)
                        .clickable { onArticleClick(teaser.slug) }
                        .padding(20.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Column {
                        Text(
                            "Décryptage · sans tabou".uppercase(Locale.ROOT),
                            style = MaterialTheme.typography.labelLarge,
                            color = somaTan,
                        )
                        Text(
                            teaser.title,
                            style = MaterialTheme.typography.titleLarge,
                            color = somaCream,
                            modifier = Modifier.padding(top = 8.dp, bottom = 10.dp),
                        )
                        Text("Lire →", style = MaterialTheme.typography.bodyMedium, color = somaTan)
                    }
                }
            }
        }

        if (!data.isPremium) {
            item {
                // The context is read during composition so the click lambda can use it later.
                // runCatching swallows any exception from showing the toast.
                val context = LocalContext.current
                PremiumUpsellCard(
                    onUpgrade = {
                        runCatching { Toast.makeText(context, "Premium bientôt disponible", Toast.LENGTH_LONG).show() }
                    },
                )
            }
        }
    }
}

/**
 * Section heading, uppercased with Locale.ROOT and given small vertical spacing above its content.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(
        text.uppercase(Locale.ROOT),
        style = MaterialTheme.typography.labelLarge,
        color = somaTextLabel,
        modifier = Modifier.padding(top = 6.dp, bottom = 2.dp),
    )
}

/**
 * Card showing a title, a prominent value and an optional subtitle; the caller's modifier carries
 * the row weight.
 */
@Composable
private fun StatCard(
    title: String,
    bigNum: String,
    subtitle: String,
    modifier: Modifier = Modifier,
) {
    SomaCard(modifier = modifier, cornerRadius = 15.dp) {
        Text(title, style = MaterialTheme.typography.bodySmall, color = somaTextLabel)
        Text(
            bigNum,
            style = MaterialTheme.typography.titleLarge,
            color = somaBordeaux,
            modifier = Modifier.padding(top = 4.dp),
        )
        // Blank subtitles are skipped entirely so no empty text adds a gap.
        if (subtitle.isNotBlank()) {
            Text(
                subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = somaTextMuted,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}

/**
 * One row of today's log: a colored dot, a label taking the free width, and the value aligned at
 * the end.
 */
@Composable
private fun TodayLogRow(
    label: String,
    value: String,
    dotColor: Color,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // RoundedCornerShape(50) means 50 percent corners, so the 9 dp square is clipped to a
        // circle.
        Box(
            Modifier
                .padding(end = 12.dp)
                .size(9.dp)
                .clip(RoundedCornerShape(50))
                .background(dotColor),
        )
        Text(
            label,
            style = MaterialTheme.typography.bodyLarge,
            color = somaNavy,
            modifier = Modifier.weight(1f),
        )
        Text(value, style = MaterialTheme.typography.bodyMedium, color = somaTextBody)
    }
}

/**
 * Parses an ISO yyyy-MM-dd string and formats it as day plus abbreviated French month. Unparseable
 * input is returned unchanged.
 */
private fun formatShortDate(isoDate: String): String = runCatching {
    LocalDate.parse(isoDate).format(DateTimeFormatter.ofPattern("d MMM", Locale.FRENCH))
}.getOrDefault(isoDate)

/**
 * Counts calendar days from today to the date. Negative counts give "en retard", zero gives
 * "aujourd'hui", anything else gives "dans N jours". A parse failure yields "", which StatCard
 * hides.
 */
private fun daysUntilLabel(isoDate: String): String = runCatching {
    val today = LocalDate.now()
    val d = LocalDate.parse(isoDate)
    val days = ChronoUnit.DAYS.between(today, d)
    when {
        days < 0 -> "en retard"
        days == 0L -> "aujourd'hui"
        else -> "dans $days jours"
    }
}.getOrDefault("")

/**
 * Picks the ring subtitle for the current cycle day using the bounds computed in DashboardContent.
 */
private fun todaySubtitle(
    day: Int,
    ovDay: Int,
    fertStart: Int,
    fertEnd: Int,
): String {
    // The ovulation check must come first because ovDay lies inside the fertile window. With 28
    // days: day 14 gives ovulation, day 12 the window, day 5 "Ovulation dans 9 jours", and day 20
    // falls through to the last message.
    if (day == ovDay) return "Ovulation aujourd'hui"
    if (day in fertStart..fertEnd) return "Fenêtre fertile en cours"
    if (day < fertStart) return "Ovulation dans ${ovDay - day} jours"
    return "Prochaines règles bientôt"
}
