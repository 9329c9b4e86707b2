package app.server.interceptor

import l.b0
import l.d0
import l.x

/**
 * 添加请求头
 */
class HeaderInterceptor : x {

    override fun a(chain: x.a): d0 {
        return chain.a(addHeaders(chain))
    }

    /**
     * 添加公共请求头
     * @param chain Interceptor.Chain 拦截器链
     * @return 添加了请求头的请求
     */
    fun addHeaders(chain: x.a): b0 {
        val requestBuilder: b0.a = chain.request().h().apply {
            a("content-type", "application/x-www-form-urlencoded")
            // The version is a fixed literal. It is sent with every request that passes through
            // this interceptor.
            a("version", "4.1.0")
        }
        return requestBuilder.b()
    }
}
