package com.selvotro.sms.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens the system share sheet with [text]. */
fun shareText(context: Context, text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Opens [uri] in whatever app shows it, such as the browser or the system settings. */
fun openUri(context: Context, uri: String, action: String = Intent.ACTION_VIEW) {
    context.startActivity(Intent(action, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
