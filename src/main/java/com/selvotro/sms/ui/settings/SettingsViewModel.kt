/*
 * Holds the settings screen's state in a flow that is filled once at construction from shared
 * preferences and the active SIM list. Each setter writes its preference first and then copies the
 * new value into the flow, so what is stored and what is shown stay in step. The rename runs a
 * blocking server call on the IO dispatcher and changes the stored and shown name only when the
 * call succeeds. Disconnecting clears stored credentials but leaves the flow as it is, so the
 * caller must move away from the screen.
 */
package com.selvotro.sms.ui.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selvotro.sms.ApiManager
import com.selvotro.sms.dtos.DeviceDTO
import com.selvotro.sms.helpers.SharedPreferenceHelper
import com.selvotro.sms.helpers.SimLookup
import com.selvotro.sms.services.SmsPollService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** An active SIM the user can prefer. */
data class SimOption(
    val subscriptionId: Int,
    val displayName: String,
)

/** What the settings screen shows; [preferredSim] is -1 for the system default. */
data class SettingsState(
    val gatewayEnabled: Boolean,
    val receiveSmsEnabled: Boolean,
    val preferredSim: Int,
    val sims: List<SimOption>,
    val deviceId: String,
    val deviceName: String,
    val isSavingDeviceName: Boolean = false,
)

class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val context get() = getApplication<Application>()

    /**
     * Treats both a missing key and a stored null as "", so the state never holds null strings.
     */
    private fun stored(key: String) = SharedPreferenceHelper.getSharedPreferenceString(context, key, "") ?: ""

    /**
     * The SIM list is read only here, so SIMs added or removed while the view model lives are not
     * shown.
     */
    private val mutableState = MutableStateFlow(
        SettingsState(
            gatewayEnabled = SharedPreferenceHelper.getSharedPreferenceBoolean(context, "GATEWAY_ENABLED", false),
            receiveSmsEnabled = SharedPreferenceHelper.getSharedPreferenceBoolean(context, "RECEIVE_SMS_ENABLED", false),
            preferredSim = SharedPreferenceHelper.getSharedPreferenceInt(context, "PREFERRED_SIM", -1),
            sims = SimLookup.activeSubscriptions(context).map {
                // The subscription's display name is a CharSequence and is copied to a String for
                // the data class.
                SimOption(it.subscriptionId, it.displayName.toString())
            },
            deviceId = stored("DEVICE_ID"),
            deviceName = stored("DEVICE_NAME"),
        ),
    )
    val state: StateFlow<SettingsState> = mutableState

    fun setGatewayEnabled(enabled: Boolean) {
        SharedPreferenceHelper.setSharedPreferenceBoolean(context, "GATEWAY_ENABLED", enabled)
        // The poll service follows the flag: it starts when the gateway is turned on and stops
        // when it is turned off.
        if (enabled) SmsPollService.start(context) else SmsPollService.stop()
        mutableState.update { it.copy(gatewayEnabled = enabled) }
    }

    fun setReceiveSms(enabled: Boolean) {
        SharedPreferenceHelper.setSharedPreferenceBoolean(context, "RECEIVE_SMS_ENABLED", enabled)
        mutableState.update { it.copy(receiveSmsEnabled = enabled) }
    }

    /**
     * -1 is stored as is and means the system default SIM.
     */
    fun setPreferredSim(subscriptionId: Int) {
        SharedPreferenceHelper.setSharedPreferenceInt(context, "PREFERRED_SIM", subscriptionId)
        mutableState.update { it.copy(preferredSim = subscriptionId) }
    }

    /** Renames the device on the server; the new name is stored and shown only when that succeeds. */
    fun saveDeviceName(name: String) {
        // Set before the coroutine starts, so the screen can show that a save is running until the
        // update at the end clears it.
        mutableState.update { it.copy(isSavingDeviceName = true) }
        viewModelScope.launch(Dispatchers.IO) {
            // Any exception counts as a failed save, as does a non-2xx response; execute blocks,
            // which is why this runs on Dispatchers.IO.
            val saved = runCatching {
                // The device id and API key are read at call time, not from the state snapshot.
                ApiManager.getApiService().updateDevice(stored("DEVICE_ID"), stored("API_KEY"), DeviceDTO(name = name)).execute().isSuccessful
            }.getOrDefault(false)
            if (saved) SharedPreferenceHelper.setSharedPreferenceString(context, "DEVICE_NAME", name)
            // Clears the saving flag in every case; when the save failed, the previous deviceName
            // in the state stays.
            mutableState.update { it.copy(isSavingDeviceName = false, deviceName = if (saved) name else it.deviceName) }
        }
    }

    /** Forgets the credentials and stops polling. */
    fun disconnect() {
        // Stops polling before the credentials go, so the poll service is told to stop before
        // DEVICE_ID and API_KEY are removed.
        SmsPollService.stop()
        SharedPreferenceHelper.clearSharedPreference(context, "DEVICE_ID", "API_KEY", "DEVICE_NAME")
    }
}
