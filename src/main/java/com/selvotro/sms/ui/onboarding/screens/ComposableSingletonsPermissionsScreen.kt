/*
 * Holds fixed composable lambdas for the onboarding permissions screen: a blank title, a back
 * arrow icon, and text labels for its buttons. Each one is built once, when the object is first
 * accessed, so callers pass the same instance on every recomposition instead of making a new
 * lambda each time.
 */
package com.selvotro.sms.ui.onboarding.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object PermissionsScreenContent {
    // Intentionally renders nothing
    internal val emptyTitle: @Composable () -> Unit = {}

    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
    }

    /**
     * The RowScope receiver lets these labels be passed as a button's row content slot, though
     * none of them uses RowScope members.
     */
    internal val grantAllPermissionsLabel: @Composable RowScope.() -> Unit = {
        Text("Grant All Permissions")
    }

    internal val privacyPolicyLabel: @Composable RowScope.() -> Unit = {
        Text("Privacy Policy", style = MaterialTheme.typography.bodySmall)
    }

    internal val skipLabel: @Composable RowScope.() -> Unit = {
        Text("Skip for now. This phone will not send SMS.", style = MaterialTheme.typography.bodySmall)
    }

    internal val openSettingsLabel: @Composable RowScope.() -> Unit = {
        Text("Open settings")
    }

    internal val grantLabel: @Composable RowScope.() -> Unit = {
        Text("Grant")
    }
}
