package com.selvotro.sms.ui.onboarding.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$SetupCompleteScreenKt` {
    /**
     * Set to 18 dp instead of the usual 24 dp icon size, with "Copy" as its accessibility label.
     */
    internal val lambda_1: @Composable () -> Unit = {
        Icon(Icons.Default.ContentCopy, contentDescription = "Copy", modifier = Modifier.size(18.dp))
    }
}
