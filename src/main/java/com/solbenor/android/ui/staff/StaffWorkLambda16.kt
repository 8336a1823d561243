package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Restart lambda that re-invokes a StaffWork composable with the captured arguments.
class StaffWorkLambda16(private val label: String,
    private val flag1: Boolean,
        private val flag2: Boolean,
        private val flag3: Boolean,
        private val flag4: Modifier,
        private val flag5: () -> Unit, private val flag6: Int, private val flag7: Int
) : Function2<Composer, Int, Unit> {
    /**
     * Forwards every captured argument unchanged, plus the composer and Int it receives, so each
     * rerun repeats the original call.
     */
    override fun invoke(p1: Composer, p2: Int) = staffWorkRecompose(label,flag1,flag2,flag3,flag4,flag5,flag6,flag7,p1,p2)
}

// StaffWork has ActionButton's shape (label, busy, filled, red, modifier, onClick).
private val staffWork: @Composable (String, Boolean, Boolean, Boolean, Modifier, () -> Unit) -> Unit =
    { label, busy, filled, red, modifier, onClick -> ActionButton(label, busy, filled, red, modifier, onClick) }

/** Re-runs StaffWork with the composer (a composable lambda takes the composer and changed flags last). */
@Suppress("UNCHECKED_CAST")
private fun staffWorkRecompose(label: String, busy: Boolean, filled: Boolean, red: Boolean, modifier: Modifier, onClick: () -> Unit,
    changed: Int, default: Int, composer: Composer, force: Int) =
    (staffWork as Function8<String, Boolean, Boolean, Boolean, Modifier, () -> Unit, Composer, Int, Unit>)(label, busy, filled, red, modifier, onClick, composer, changed or 1)
