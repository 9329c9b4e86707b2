/*
 * Points Retrofit services at ApiUrls.apiUrl and adds HeaderInterceptor to their OkHttp client
 * through ServiceCreator's two overridable hooks.
 */
package app.server

import app.server.interceptor.HeaderInterceptor
import com.torverex.base.http.ServiceCreator
import okhttp3.OkHttpClient

/**
 * 网络请求
 */
object ApiServiceCreator : ServiceCreator() {

    override fun getBaseUrl(): String {
        // apiUrl ends in a slash, which Retrofit requires of a base URL.
        return ApiUrls.apiUrl
    }

    override fun configureClient(builder: OkHttpClient.Builder) {
        builder.addInterceptor(HeaderInterceptor())
    }
}
