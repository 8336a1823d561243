package com.solbenor.android

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/** The app's Hilt root; the singleton component lives in [Hilt_SolbeNorApplication]. */
@HiltAndroidApp(Application::class)
class SolbeNorApplication : Hilt_SolbeNorApplication()
