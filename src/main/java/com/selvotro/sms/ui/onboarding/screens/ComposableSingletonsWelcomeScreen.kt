/*
 * Supplies three fixed text labels styled from the current MaterialTheme; each is a RowScope
 * extension, so callers must invoke it inside a row-scoped content lambda such as a Material3
 * Button's.
 */
@file:Suppress("ktlint")

package com.selvotro.sms.ui.onboarding.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.GetStartedButtonContent() {
    Text(
        "Get Started",
        style = MaterialTheme.typography.labelLarge,
    )
}

@Composable
internal fun RowScope.ReconnectDeviceButtonContent() {
    Text(
        "Reconnect a device",
        style = MaterialTheme.typography.labelLarge,
    )
}

/**
 * Uses the smaller bodySmall style and the muted onSurfaceVariant color, unlike the two labelLarge
 * labels above.
 */
@Composable
internal fun RowScope.AppNameLabel() {
    Text(
        "Relaybird",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
