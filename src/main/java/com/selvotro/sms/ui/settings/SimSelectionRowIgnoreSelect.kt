/*
 * A stateless singleton, so every use shares one instance and nothing is allocated.
 */
package com.selvotro.sms.ui.settings

// Ignores text changes.
internal object SimSelectionRowIgnoreSelect : Function1<String, Unit> {
    override fun invoke(text: String) {
    }
}
