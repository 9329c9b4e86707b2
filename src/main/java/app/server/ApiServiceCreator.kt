package app.server

import app.server.interceptor.HeaderInterceptor
import com.torverex.base.http.ServiceCreator
import l.a0

/**
 * 网络请求
 */
object ApiServiceCreator : ServiceCreator() {

    /**
     * Endpoint paths are relative to ApiUrls.apiUrl, which ends in "/api/".
     */
    override fun baseUrl(): String {
        return ApiUrls.apiUrl
    }

    override fun configureClient(builder: a0.a) {
        builder.a(HeaderInterceptor())
    }
}
