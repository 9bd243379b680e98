/*
 * Supplies reusable content for the setup-complete onboarding screen: a small copy icon, a share
 * button, and text labels for its dashboard and link buttons. The share button reads the stored
 * DEVICE_ID preference only when clicked, so it shares whatever value is saved at tap time, not at
 * composition. The label functions only set text and typography, and their RowScope receiver lets
 * them run inside a button's row content.
 */
@file:Suppress("ktlint")

package com.selvotro.sms.ui.onboarding.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.selvotro.sms.helpers.SharedPreferenceHelper
import com.selvotro.sms.helpers.shareText

internal object SetupCompleteScreenContent {
    internal val copyIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ContentCopy, contentDescription = "Copy", modifier = Modifier.size(18.dp))
    }
}

/**
 * Passes an empty default and turns a null result into an empty string, so shareText always gets a
 * non-null String.
 */
internal val shareSetupButton: @Composable () -> Unit = {
    val context = LocalContext.current
    IconButton(onClick = { shareText(context, SharedPreferenceHelper.getSharedPreferenceString(context, "DEVICE_ID", "") ?: "") }) {
        Icon(imageVector = Icons.Default.Share, contentDescription = "share setup")
    }
}

@Composable
internal fun RowScope.OpenAppDashboardButtonContent() {
    Text(
        "Open App Dashboard",
        style = MaterialTheme.typography.labelLarge,
    )
}

@Composable
internal fun RowScope.OpenWebDashboardButtonContent() {
    Text(
        "Open Web Dashboard",
        style = MaterialTheme.typography.labelLarge,
    )
}

@Composable
internal fun RowScope.QuickstartGuideButtonContent() {
    Text(
        "New to Relaybird? Read the quickstart guide",
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
internal fun RowScope.StarOnGitHubButtonContent() {
    Text(
        "Relaybird is open source. Star it on GitHub.",
        style = MaterialTheme.typography.bodySmall,
    )
}
