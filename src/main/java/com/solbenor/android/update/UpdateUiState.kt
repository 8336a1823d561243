package com.solbenor.android.update

import com.solbenor.android.data.model.AppVersionResponse
import java.io.File

/** What the update dialog shows. */
sealed interface UpdateUiState {
    data object Hidden : UpdateUiState
    data class Available(val info: AppVersionResponse) : UpdateUiState
    data class Downloading(val info: AppVersionResponse, val progress: Float) : UpdateUiState
    data class ReadyToInstall(val info: AppVersionResponse, val file: File) : UpdateUiState
    data class Failed(val info: AppVersionResponse, val message: String) : UpdateUiState
}
