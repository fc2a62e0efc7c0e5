/*
 * Renders the premium subscription screen: it builds a PremiumViewModel from the app container's
 * premiumRepository, collects its UiState, and draws a back button over a body chosen by the state
 * variant. On success, an existing subscriber sees a confirmation, with a billing-portal button
 * only for the "subscription" type. Anyone else gets one card per available plan, and each card's
 * button passes the plan key to startCheckout. Checkout URLs and error messages come from
 * view-model properties outside the state flow. A LaunchedEffect keyed on checkoutUrl opens each
 * URL in a Custom Tab and then calls consumeCheckoutUrl.
 */
package com.sydetia.soma.ui.moi

import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import com.sydetia.soma.core.LocalAppContainer
import com.sydetia.soma.core.UiState
import com.sydetia.soma.data.network.dto.PremiumResponse
import com.sydetia.soma.ui.components.ErrorBanner
import com.sydetia.soma.ui.components.FullScreenLoading
import com.sydetia.soma.ui.components.SomaButton
import com.sydetia.soma.ui.components.SomaButtonStyle
import com.sydetia.soma.ui.theme.somaCream
import com.sydetia.soma.ui.theme.somaNavy
import com.sydetia.soma.ui.theme.somaTan

/**
 * Secondary text colour, used by the tagline and by each plan's label.
 */
private val mutedText = Color(0xFFA9A6BE)
private val cardBorder = Color(0x2EFDF6F1)

@Composable
fun PremiumScreen(onBack: () -> Unit) {
    val container = LocalAppContainer.current
    // The factory ignores modelClass and always builds a PremiumViewModel, so the unchecked cast
    // holds only because this call requests that type. viewModel() reuses a stored instance for
    // the current owner, so the factory runs only when no instance exists yet.
    val viewModel: PremiumViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            PremiumViewModel(container.premiumRepository) as T
    })
    // Each new UiState emitted by the view model triggers recomposition through this delegated
    // value.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current

    // Ouvre l'URL de checkout dans un Custom Tab dès qu'elle est disponible,
    // puis la consomme pour ne pas la rouvrir.
    LaunchedEffect(viewModel.checkoutUrl) {
        // A null URL returns at once, so nothing opens until a checkout URL exists; if consuming
        // it changes the key, the restarted effect ends here.
        val url = viewModel.checkoutUrl ?: return@LaunchedEffect
        CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
        viewModel.consumeCheckoutUrl()
    }

    Column(
        modifier = Modifier.fillMaxSize().background(somaNavy)
            .safeDrawingPadding().padding(22.dp)
    ) {
        IconButton(onClick = onBack) {
            Icon(Icons.Default.ArrowBack, contentDescription = "Retour", tint = somaCream)
        }
        // Binding state to s lets each branch smart-cast to reach message or data.
        when (val s = state) {
            is UiState.Loading -> FullScreenLoading(modifier = Modifier.fillMaxSize())
            is UiState.Error -> ErrorBanner(message = s.message)
            is UiState.Success -> {
                val premium = s.data
                Text("✦", style = MaterialTheme.typography.headlineSmall, color = somaTan, modifier = Modifier.padding(top = 12.dp))
                Text("Soma Complet", style = MaterialTheme.typography.headlineMedium, color = somaCream, modifier = Modifier.padding(top = 8.dp, bottom = 8.dp))
                Text(
                    "Ton suivi devient une lecture. Les corrélations que tu ne peux pas voir à l'œil nu.",
                    style = MaterialTheme.typography.bodyLarge, color = mutedText,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                if (premium.is_premium) {
                    Text("Tu es déjà abonnée (${premium.premium_type}).", style = MaterialTheme.typography.bodyLarge, color = somaCream)
                    // Only the "subscription" type gets the portal button; any other premium_type
                    // shows just the confirmation text.
                    if (premium.premium_type == "subscription") {
                        SomaButton(
                            text = "Gérer mon abonnement",
                            onClick = viewModel::openBillingPortal,
                            modifier = Modifier.padding(top = 16.dp),
                            style = SomaButtonStyle.Light
                        )
                    }
                } else {
                    // listOfNotNull drops plans the response leaves null and keeps the order
                    // yearly, monthly, lifetime. For example, with only monthly and lifetime
                    // present, two cards render. The first string is the key sent to
                    // startCheckout, and the second is the label shown.
                    val plans = listOfNotNull(
                        premium.plans.yearly?.let { Triple("yearly", "Annuel", it) },
                        premium.plans.monthly?.let { Triple("monthly", "Mensuel", it) },
                        premium.plans.lifetime?.let { Triple("lifetime", "À vie", it) }
                    )
                    plans.forEach { (key, label, plan) ->
                        Box(
                            modifier = Modifier.fillMaxWidth()
                                .padding(bottom = 12.dp)
                                .background(Color(0x14FDF6F1), RoundedCornerShape(20.dp))
                                .padding(16.dp)
                        ) {
                            Column {
                                Text(label, style = MaterialTheme.typography.bodySmall, color = mutedText)
                                // Every plan, lifetime included, is shown as a monthly equivalent.
                                // %.2f rounds with the default locale, so 4.1666 becomes "4.17 €
                                // /mois", or "4,17" on a French-locale device.
                                Text(
                                    "%.2f € /mois".format(plan.monthly_equivalent),
                                    style = MaterialTheme.typography.titleLarge, color = somaCream,
                                    modifier = Modifier.padding(top = 4.dp, bottom = 10.dp)
                                )
                                SomaButton(
                                    text = "Choisir",
                                    onClick = { viewModel.startCheckout(key) },
                                    style = SomaButtonStyle.Light
                                )
                            }
                        }
                    }
                }

                // A non-null errorMessage appears below the success content without replacing it;
                // in the Loading or Error state it is not shown.
                viewModel.errorMessage?.let { ErrorBanner(message = it) }
            }
        }
    }
}
