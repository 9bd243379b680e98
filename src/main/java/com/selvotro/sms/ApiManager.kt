/*
 * Declares the gateway endpoints as a Retrofit interface and keeps one lazily built client for the
 * process. getApiService builds the service from baseUrl on first use and caches it; assigning
 * baseUrl drops the cache, so the next call builds a client for the new address. Gson converts the
 * DTO bodies.
 */
package com.selvotro.sms

import com.selvotro.sms.dtos.DeviceDTO
import com.selvotro.sms.dtos.DeviceResponseDTO
import com.selvotro.sms.dtos.PendingSmsResponseDTO
import com.selvotro.sms.dtos.ReceivedSmsDTO
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

/** The gateway server's calls; every one is authorised by the account's API key. */
interface ApiService {
    @GET("gateway/devices/{deviceId}/pending-sms")
    fun getPendingSms(@Path("deviceId") deviceId: String, @Header("x-api-key") apiKey: String): Call<PendingSmsResponseDTO>

    @POST("gateway/devices")
    fun registerDevice(@Header("x-api-key") apiKey: String, @Body device: DeviceDTO): Call<DeviceResponseDTO>

    @GET("gateway/devices/{deviceId}")
    fun getDevice(@Path("deviceId") deviceId: String, @Header("x-api-key") apiKey: String): Call<DeviceResponseDTO>

    @PATCH("gateway/devices/{deviceId}")
    fun updateDevice(
        @Path("deviceId") deviceId: String,
        @Header("x-api-key") apiKey: String,
        @Body device: DeviceDTO,
    ): Call<DeviceResponseDTO>

    /**
     * Returns no body; callers only check isSuccessful.
     */
    @POST("gateway/devices/{deviceId}/received-sms")
    fun receiveSms(@Path("deviceId") deviceId: String, @Header("x-api-key") apiKey: String, @Body sms: ReceivedSmsDTO): Call<Unit>
}

object ApiManager {
    /** The server's address, the one server setting; a run here gives it as -Drelaybird.server=URL. */
    var baseUrl: String = System.getProperty("relaybird.server") ?: "http://127.0.0.1:3000/"
        set(value) {
            field = value
            // Dropping the cached service makes the next getApiService call rebuild it for the new
            // address.
            service = null
        }

    private var service: ApiService? = null

    /**
     * Synchronized so concurrent first calls build only one client; Retrofit rejects a baseUrl
     * that does not end in a slash.
     */
    @Synchronized
    fun getApiService(): ApiService = service ?: Retrofit.Builder().baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java).also { service = it }
}
