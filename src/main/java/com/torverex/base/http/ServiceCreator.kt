/*
 * A base for Retrofit service factories: a subclass supplies the base URL and can adjust the
 * OkHttp builder, and createService returns Retrofit implementations of service interfaces. The
 * client and the Retrofit instance are each built once per instance, on first use, under
 * synchronized lazy initialisation.
 */
package com.torverex.base.http

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode

abstract class ServiceCreator {

    private val client by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val builder = OkHttpClient.Builder().apply {
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
            connectTimeout(30, TimeUnit.SECONDS)
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            addInterceptor(loggingInterceptor)
            // Runs after the defaults, so a subclass can replace the 30-second timeouts or add
            // interceptors after the logging one.
            configureClient(this)
        }
        builder.build()
    }

    abstract fun configureClient(builder: OkHttpClient.Builder)

    private val loggingInterceptor by lazy { HttpLoggingInterceptor() }

    abstract fun getBaseUrl(): String?

    private val retrofit by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Retrofit.Builder().apply {
            baseUrl(getBaseUrl())
            addConverterFactory(GsonConverterFactory.create())
            client(client)
        }.build()
    }

    fun <T> createService(serviceClass: Class<T>): T = retrofit.create(serviceClass)
}
