/*
 * Wraps one private SharedPreferences file with typed getters and setters keyed by string; every
 * call looks the file up again through the given context. Setters use apply, so a value is visible
 * to the next read at once and is written to disk in the background.
 */
package com.selvotro.sms.helpers

import android.content.Context

/** The app's settings and credentials, kept in one private preference file. */
object SharedPreferenceHelper {
    private fun preferences(context: Context) = context.getSharedPreferences("relaybird", Context.MODE_PRIVATE)

    fun getSharedPreferenceString(context: Context, key: String, defValue: String?): String? = preferences(context).getString(key, defValue)

    /**
     * A null value removes the key, as SharedPreferences does for putString.
     */
    fun setSharedPreferenceString(context: Context, key: String, value: String?) = preferences(context).edit().putString(key, value).apply()

    fun getSharedPreferenceBoolean(context: Context, key: String, defValue: Boolean) = preferences(context).getBoolean(key, defValue)

    fun setSharedPreferenceBoolean(context: Context, key: String, value: Boolean) = preferences(context).edit().putBoolean(key, value).apply()

    fun getSharedPreferenceInt(context: Context, key: String, defValue: Int) = preferences(context).getInt(key, defValue)

    fun setSharedPreferenceInt(context: Context, key: String, value: Int) = preferences(context).edit().putInt(key, value).apply()

    /**
     * Removes all the given keys in one edit and one apply; absent keys are ignored.
     */
    fun clearSharedPreference(context: Context, vararg keys: String) = preferences(context).edit().apply { keys.forEach { remove(it) } }.apply()
}
