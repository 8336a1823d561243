package com.solbenor.android.update

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.i18n.t

/** Checks for an update once and shows the offer, download progress, install hand-off or failure. */
@Composable
fun UpdateDialogHost(viewModel: UpdateViewModel = hiltViewModel()) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    LaunchedEffect(Unit) { viewModel.checkForUpdate() }
    val info = when (val s = state) {
        UpdateUiState.Hidden -> return
        is UpdateUiState.Available -> s.info
        is UpdateUiState.Downloading -> s.info
        is UpdateUiState.ReadyToInstall -> s.info
        is UpdateUiState.Failed -> s.info
    }
    AlertDialog(
        onDismissRequest = { if (!info.mandatory && state !is UpdateUiState.Downloading) viewModel.dismiss() },
        title = { Text(t("Update available")) },
        text = {
            Column {
                Text(t("Version {version}", "version" to (info.versionName ?: info.versionCode ?: "")))
                info.notes?.let { Text(it, Modifier.padding(top = 8.dp)) }
                when (val s = state) {
                    is UpdateUiState.Downloading -> LinearProgressIndicator({ s.progress }, Modifier.fillMaxWidth().padding(top = 12.dp))
                    is UpdateUiState.ReadyToInstall -> Text(t("Downloaded. Follow the installer to finish."), Modifier.padding(top = 12.dp))
                    is UpdateUiState.Failed -> Text(t(s.message), Modifier.padding(top = 12.dp))
                    else -> Unit
                }
            }
        },
        confirmButton = {
            when (state) {
                is UpdateUiState.Available -> TextButton({ viewModel.startDownload(context) }) { Text(t("Update")) }
                is UpdateUiState.Failed -> TextButton({ viewModel.startDownload(context) }) { Text(t("Retry")) }
                else -> Unit
            }
        },
        dismissButton = {
            if (!info.mandatory && state !is UpdateUiState.Downloading) TextButton({ viewModel.dismiss() }) { Text(t("Later")) }
        },
    )
}
