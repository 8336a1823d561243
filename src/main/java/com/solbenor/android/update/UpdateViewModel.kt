package com.solbenor.android.update

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Drives the in-app updater: check for an update, download with progress,
 * then hand off to the system installer.
 */
class UpdateViewModel @Inject constructor(
    private val checker: UpdateChecker,
) : ViewModel() {
    private val _state = MutableStateFlow<UpdateUiState>(UpdateUiState.Hidden)
    val state: StateFlow<UpdateUiState> = _state.asStateFlow()

    /**
     * Lasts only as long as this ViewModel and only blocks later checks.
     */
    private var dismissed = false

    /** Checks for an update unless the user already dismissed the prompt. */
    fun checkForUpdate() {
        if (dismissed) return
        viewModelScope.launch {
            checker.check()?.let { _state.value = UpdateUiState.Available(it) }
        }
    }

    /** Downloads the pending update and launches the package installer. */
    fun startDownload(context: Context) {
        // Only an offered or failed update can start a download, so a failed one can be retried
        // and a second tap while downloading does nothing.
        val info = when (val current = _state.value) {
            is UpdateUiState.Available -> current.info
            is UpdateUiState.Failed -> current.info
            else -> return
        }
        _state.value = UpdateUiState.Downloading(info, 0f)
        viewModelScope.launch {
            try {
                val file = checker.download(context.applicationContext, info) { progress ->
                    _state.value = UpdateUiState.Downloading(info, progress)
                }
                _state.value = UpdateUiState.ReadyToInstall(info, file)
                checker.install(context, file)
            } catch (e: Exception) {
                // Failed keeps the info so startDownload can retry from this state.
                _state.value = UpdateUiState.Failed(info, e.message ?: "Download failed.")
            }
        }
    }

    /** Dismisses an optional update; a mandatory one can't be skipped. */
    fun dismiss() {
        // The mandatory check applies while Available, Downloading or Failed; in any other state
        // info is null and the prompt is hidden.
        val info = when (val current = _state.value) {
            is UpdateUiState.Available -> current.info
            is UpdateUiState.Downloading -> current.info
            is UpdateUiState.Failed -> current.info
            else -> null
        }
        if (info?.mandatory == true) return
        dismissed = true
        _state.value = UpdateUiState.Hidden
    }
}
