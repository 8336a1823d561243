/*
 * Lists the uploadable customer documents, each with a key string, a display label and an outlined
 * icon. twoStep defaults to false, so only the last four entries carry true.
 */
package com.solbenor.android.ui.customer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.Description
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * key is a separate string from the enum name, for example RC_FRONT carries "rcFrontUrl", while
 * label is the text shown to the user.
 */
enum class DocKey(val key: String, val label: String, val icon: ImageVector, val twoStep: Boolean = false) {
    RC_FRONT("rcFrontUrl", "RC Book — Front", Icons.Outlined.Description),
    RC_BACK("rcBackUrl", "RC Book — Back", Icons.Outlined.Description),
    AADHAR_FRONT("aadharFrontUrl", "Aadhar Card — Front", Icons.Outlined.CreditCard),
    AADHAR_BACK("aadharBackUrl", "Aadhar Card — Back", Icons.Outlined.CreditCard),
    POLICY("policyDocUrl", "Existing Policy Copy", Icons.Outlined.AttachFile),
    // Documents of the two-step insurer flow only.
    RC("rcUrl", "RC", Icons.Outlined.Description, true),
    EXISTING_POLICY("existingPolicyUrl", "Existing Policy", Icons.Outlined.AttachFile, true),
    DAMAGE("damagePhotosUrl", "Damage / Accident Photos", Icons.Outlined.AttachFile, true),
    LICENCE("licenceUrl", "Driving Licence", Icons.Outlined.CreditCard, true),
}
