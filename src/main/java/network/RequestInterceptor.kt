package network

import okhttp3.Interceptor
import okhttp3.Response
import org.lansaza.config.BuildEnv

/**
 * Names the app and its version in the User-Agent of every request made through the client.
 */
class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("User-Agent", "${BuildEnv.appName()}/${BuildEnv.appVersion()}")
            .build()
        return chain.proceed(request)
    }
}
