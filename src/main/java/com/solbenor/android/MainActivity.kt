/*
 * Launcher activity that builds a single Compose tree. The tree provides the injected I18n through
 * LocalI18n and applies CustomerTheme. It shows the intro video until its onFinish fires, then the
 * navigation graph behind the app-lock gate. Both injected fields are filled by the base class
 * during super.onCreate, so they are ready when setContent runs.
 */
package com.solbenor.android

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.fragment.app.FragmentActivity
import com.solbenor.android.data.network.SessionExpiredBus
import com.solbenor.android.i18n.I18n
import com.solbenor.android.i18n.LocalI18n
import com.solbenor.android.ui.applock.AppLockGate
import com.solbenor.android.ui.applock.IntroVideo
import com.solbenor.android.ui.navigation.SolbeNorNavGraph
import com.solbenor.android.ui.theme.CustomerTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** The launcher activity: intro clip, then the app lock, then the customer navigation graph. */
@AndroidEntryPoint(FragmentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var sessionExpiredBus: SessionExpiredBus
    @Inject lateinit var i18n: I18n

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            CompositionLocalProvider(LocalI18n provides i18n) {
                CustomerTheme {
                    // rememberSaveable keeps the flag across recreation, so rotating after the
                    // intro shows the gate again instead of replaying the video.
                    var introDone by rememberSaveable { mutableStateOf(false) }
                    if (!introDone) IntroVideo(onFinish = { introDone = true })
                    else AppLockGate { SolbeNorNavGraph(sessionExpiredBus, i18n) }
                }
            }
        }
    }
}
