/*
 * Deletes the lead document identified by hid through the repository's delete request.
 */
package com.solbenor.android.ui.staff

import com.solbenor.android.data.repository.StaffRepository

suspend fun StaffRepository.deleteLeadDocument(hid: String) = delete("lead-documents/documents/$hid")
