package com.sydetia.soma.ui.moi

// Référence à MoiViewModel.logout, passée comme callback par MoiScreen.
internal fun logoutFunction(viewModel: MoiViewModel): () -> Unit = viewModel::logout
