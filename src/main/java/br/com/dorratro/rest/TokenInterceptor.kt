/*
 * OkHttp interceptor that adds an Authorization Bearer header to each request it handles, built
 * from the token stored in SharedPreferences.
 */
package br.com.dorratro.rest

import android.content.SharedPreferences

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

import org.koin.core.KoinComponent
import org.koin.core.inject

class TokenInterceptor : Interceptor, KoinComponent {

    /**
     * Resolved lazily through Koin on first use, so a SharedPreferences binding must be registered
     * before the first request.
     */
    private val sharedPreferences: SharedPreferences by inject()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = sharedPreferences.getString("token", "")!!

        return chain.proceed(
            request.newBuilder()
                .addHeader("Authorization", "Bearer $token")
                .build()
        )
    }
}
