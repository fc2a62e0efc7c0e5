package com.sydetia.soma.ui.moi

// Référence à MoiViewModel.removePin, passée comme callback par MoiScreen.
internal fun removePinFunction(viewModel: MoiViewModel): () -> Unit = viewModel::removePin
