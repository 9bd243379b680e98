package com.selvotro.sms.ui.onboarding.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * These slot contents capture no state, so one instance of each is shared by every composition.
 */
internal object `ComposableSingletons$PermissionsScreenKt` {
    // Intentionally renders nothing
    internal val lambda_1: @Composable () -> Unit = {}

    /**
     * The contentDescription gives this icon-only element its accessibility label.
     */
    internal val lambda_2: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
    }

    /**
     * The RowScope receiver lets these fill row-content slots.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Text("Grant All Permissions")
    }

    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Text("Privacy Policy", style = MaterialTheme.typography.bodySmall)
    }

    internal val lambda_5: @Composable RowScope.() -> Unit = {
        Text("Skip for now. This phone will not send SMS.", style = MaterialTheme.typography.bodySmall)
    }

    internal val lambda_6: @Composable RowScope.() -> Unit = {
        Text("Open settings")
    }

    internal val lambda_7: @Composable RowScope.() -> Unit = {
        Text("Grant")
    }
}
