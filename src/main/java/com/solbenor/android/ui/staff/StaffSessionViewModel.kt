package com.solbenor.android.ui.staff

import androidx.lifecycle.ViewModel
import com.solbenor.android.data.repository.StaffRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Tiny session VM that just holds the repository. */
@HiltViewModel
class StaffSessionViewModel @Inject constructor(
    val repo: StaffRepository,
) : ViewModel()
