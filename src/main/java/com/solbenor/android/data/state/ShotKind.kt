package com.solbenor.android.data.state

/** What a required checklist shot captures. */
enum class ShotKind { CAR_ANGLE, ODOMETER, ENGINE, TYRE, DOCUMENT }
