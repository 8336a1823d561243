package com.solbenor.android.ui.applock

import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.solbenor.android.R
import com.solbenor.android.ui.theme.CustomerColors
import kotlinx.coroutines.delay

// The app's intro: plays `raw/intro` once, then calls onFinish.
// If the clip can't be played the VideoView errors and onFinish still runs,
// so the intro never hangs on a broken asset.
@Composable
fun IntroVideo(onFinish: () -> Unit) {
    val context = LocalContext.current
    // Call onFinish exactly once across completion / error / watchdog.
    val done = remember { booleanArrayOf(false) }
    // The flag is a plain array, not state, so flipping it causes no recomposition; a new onFinish
    // reuses the same flag.
    val finish = remember(onFinish, done) {
        {
            if (!done[0]) {
                done[0] = true
                onFinish()
            }
        }
    }

    // Watchdog: if neither completion nor error fires, still move on after 8s.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so recomposition never restarts this 8000 ms timer.
        delay(8000)
        finish()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(CustomerColors.bg),
        contentAlignment = Alignment.TopStart,
    ) {
        AndroidView(
            factory = remember(context, finish) {
                { ctx ->
                    VideoView(ctx).apply {
                        // Addresses the bundled clip by its resource id under this app's package.
                        setVideoURI(
                            Uri.parse(
                                "android.resource://${context.packageName}/${R.raw.intro}",
                            ),
                        )
                        setOnPreparedListener { mp ->
                            // Play once, no looping.
                            mp.isLooping = false
                            start()
                        }
                        setOnCompletionListener { finish() }
                        // Returning true marks the error as handled, so VideoView shows no error
                        // dialog and finish runs at once.
                        setOnErrorListener { _, _, _ -> finish(); true }
                    }
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
