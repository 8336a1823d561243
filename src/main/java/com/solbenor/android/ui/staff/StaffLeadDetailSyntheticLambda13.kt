/*
 * Holds one set of arguments. When invoked with a Composer and flags, it passes all of them
 * unchanged to recomposeStaffLeadDetailGroup and returns that function's result.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composer

/**
 * Recompose callback that re-invokes a staff lead detail composable with its captured arguments.
 */
class StaffLeadDetailSyntheticLambda13(
    @JvmField val text: String,
    @JvmField val onChange: (String) -> Unit,
    @JvmField val secondText: String,
    @JvmField val thirdText: String,
    @JvmField val longValue: Long,
    @JvmField val flag: Boolean,
    @JvmField val number: Int,
    @JvmField val secondFlag: Boolean,
    @JvmField val onAction: () -> Unit,
    @JvmField val changed: Int,
    @JvmField val defaults: Int,
) : Function2<Composer, Int, Any?> {

    /**
     * The stored changed and defaults values go before the composer, and changedFlags comes last.
     */
    override fun invoke(composer: Composer, changedFlags: Int): Any? =
        recomposeStaffLeadDetailGroup(
            text, onChange, secondText, thirdText, longValue, flag, number, secondFlag, onAction,
            changed, defaults, composer, changedFlags
        )
}
