/*
 * Lists the states the app-lock screen can be in.
 */
package com.solbenor.android.ui.applock

enum class LockStatus { CHECKING, SETUP, SETUP_CONFIRM, LOCKED, UNLOCKED }
