/*
 * Shared test helpers: a polling wait, a routine that stores the preferences device setup writes,
 * and a local server that records every request. LocalServer points ApiManager.baseUrl at itself
 * as soon as it is built, so a test must create it before the app makes any call. close stops the
 * poll service before shutting the server down.
 */
package com.selvotro.sms

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.selvotro.sms.helpers.SharedPreferenceHelper
import com.selvotro.sms.services.SmsPollService
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Checks every 50 ms for up to 15 s and runs the main looper before each check, so main-thread
 * work can produce the value; the first non-null result is returned.
 */
fun <T : Any> waitFor(check: () -> T?): T {
    val end = System.currentTimeMillis() + 15_000
    while (System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        check()?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("condition not met in 15 s")
}

/** What device setup stores. The view model factory keeps its first Application; Robolectric makes one a test. */
fun storeSetUpPhone(context: Context, gatewayEnabled: Boolean = true) {
    // Clears the factory's cached instance through reflection, so view models are built with this
    // test's Application instead of one from an earlier test.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    SharedPreferenceHelper.setSharedPreferenceString(context, "DEVICE_ID", "dev-1")
    SharedPreferenceHelper.setSharedPreferenceString(context, "API_KEY", "key-1")
    SharedPreferenceHelper.setSharedPreferenceString(context, "DEVICE_NAME", "Old name")
    SharedPreferenceHelper.setSharedPreferenceBoolean(context, "GATEWAY_ENABLED", gatewayEnabled)
}

/** The app's server: keeps each request with its body, answers with [answer] or "{}". */
class LocalServer(private val answer: (RecordedRequest) -> MockResponse? = { null }) : Dispatcher() {
    // A thread-safe list, because dispatch runs on the server's thread while tests read the list.
    val requests = CopyOnWriteArrayList<Pair<RecordedRequest, String>>()
    private val server = MockWebServer().also {
        it.dispatcher = this
        // Set at construction, so the app's API calls go to this server.
        ApiManager.baseUrl = it.url("/").toString()
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        // The body can be read only once, so it is stored next to the request for later checks.
        requests += request to request.body.readUtf8()
        return answer(request) ?: MockResponse().setBody("{}")
    }

    // Waits, as waitFor does, for the first request to that exact path and returns it with its
    // body.
    fun request(path: String) = waitFor { requests.firstOrNull { it.first.path == path } }

    fun close() {
        // Stops polling first, so the service is told to stop before the server goes away.
        SmsPollService.stop()
        server.shutdown()
    }
}
