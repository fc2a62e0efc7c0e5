package com.sydetia.soma.ui.guide

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sydetia.soma.core.LocalAppContainer
import com.sydetia.soma.core.UiState
import com.sydetia.soma.ui.components.ErrorBanner
import com.sydetia.soma.ui.components.FullScreenLoading
import com.sydetia.soma.ui.components.SectionLabel
import com.sydetia.soma.ui.components.SomaCard
import com.sydetia.soma.ui.theme.somaNavy
import com.sydetia.soma.ui.theme.somaTextBody
import com.sydetia.soma.ui.theme.somaTextMuted

@Composable
fun GuideListScreen(onNavigateToArticle: (String) -> Unit, onBack: () -> Unit) {
    val container = LocalAppContainer.current
    val vm: GuideListViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = GuideListViewModel(container.guideRepository) as T
    })
    val state by vm.state.collectAsState()
    GuideScaffold("Guide", onBack, ComposableSingletonsGuideScreenKt.listBackIcon) {
        when (val s = state) {
            is UiState.Loading -> item { FullScreenLoading() }
            is UiState.Error -> item { ErrorBanner(message = s.message) }
            is UiState.Success -> items(s.data, key = { it.slug }) { article ->
                SomaCard(Modifier.clickable { onNavigateToArticle(article.slug) }) {
                    SectionLabel(article.category)
                    Text(article.title, style = MaterialTheme.typography.titleMedium, color = somaNavy)
                }
            }
        }
    }
}

@Composable
fun GuideArticleScreen(slug: String, onBack: () -> Unit) {
    val container = LocalAppContainer.current
    // The view model is kept per back-stack entry, so each article route builds its own with its slug.
    val vm: GuideArticleViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = GuideArticleViewModel(container.guideRepository, slug) as T
    })
    val state by vm.state.collectAsState()
    GuideScaffold("Article", onBack, ComposableSingletonsGuideScreenKt.articleBackIcon) {
        when (val s = state) {
            is UiState.Loading -> item { FullScreenLoading() }
            is UiState.Error -> item { ErrorBanner(message = s.message) }
            is UiState.Success -> item {
                val article = s.data
                SectionLabel(article.category)
                Text(article.title, style = MaterialTheme.typography.headlineSmall, color = somaNavy)
                article.published_at?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = somaTextMuted, modifier = Modifier.padding(top = 4.dp)) }
                Text(article.content, style = MaterialTheme.typography.bodyLarge, color = somaTextBody, modifier = Modifier.padding(top = 16.dp))
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun GuideScaffold(title: String, onBack: () -> Unit, backIcon: @Composable () -> Unit, content: LazyListScope.() -> Unit) {
    Scaffold(topBar = { TopAppBar(title = { Text(title) }, navigationIcon = { IconButton(onClick = onBack, content = backIcon) }) }) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}
