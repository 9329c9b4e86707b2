/*
 * Rewrites each outgoing request to carry a form-encoded content type and a fixed version header
 * before passing it on down the OkHttp chain.
 */
package app.server.interceptor

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 添加请求头
 */
class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(addHeaders(chain))
    }

    /**
     * 添加公共请求头
     * @param chain Interceptor.Chain 拦截器链
     * @return 添加了请求头的请求
     */
    fun addHeaders(chain: Interceptor.Chain): Request {
        val requestBuilder: Request.Builder = chain.request().newBuilder().apply {
            // addHeader appends, so any header of the same name already on the request is kept
            // alongside this one.
            addHeader("content-type", "application/x-www-form-urlencoded")
            addHeader("version", "4.1.0")
        }
        return requestBuilder.build()
    }
}
