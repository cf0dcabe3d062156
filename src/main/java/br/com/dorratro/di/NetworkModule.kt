/*
 * Builds the Retrofit instances for the API. Both clients share one base URL, Moshi JSON
 * conversion, 40-second timeouts and body-level HTTP logging. The auth variant also adds a
 * TokenInterceptor after the logger. Each call builds a fresh OkHttpClient and Retrofit, so
 * callers decide how often to create them.
 */
package br.com.dorratro.di

import br.com.dorratro.rest.TokenInterceptor

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

// The API address is a setting: the system property dorratro.api.url overrides it.
private val baseUrl = System.getProperty("dorratro.api.url", "https://api.example/api/")

fun createNetworkClient(): Retrofit =
	retrofitClient(baseUrl, okHttpClient())

fun createNetworkAuthClient(): Retrofit =
	retrofitClient(baseUrl, okHttpAuthClient())

private fun okHttpClient(): OkHttpClient {
	val builder = OkHttpClient.Builder().apply {
		connectTimeout(40, TimeUnit.SECONDS)
		readTimeout(40, TimeUnit.SECONDS)
		writeTimeout(40, TimeUnit.SECONDS)
	}
	val interceptor = HttpLoggingInterceptor()
	interceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
	builder.addInterceptor(interceptor)
	return builder.build()
}

private fun okHttpAuthClient(): OkHttpClient {
	val builder = OkHttpClient.Builder().apply {
		connectTimeout(40, TimeUnit.SECONDS)
		readTimeout(40, TimeUnit.SECONDS)
		writeTimeout(40, TimeUnit.SECONDS)
	}
	val interceptor = HttpLoggingInterceptor()
	interceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
	builder.addInterceptor(interceptor)
	// Runs after the logger, so the logged request does not include whatever TokenInterceptor
	// adds.
	builder.addInterceptor(TokenInterceptor())
	return builder.build()
}

private fun retrofitClient(baseUrl: String, httpClient: OkHttpClient): Retrofit =
	Retrofit.Builder()
		.baseUrl(baseUrl)
		.client(httpClient)
		.addConverterFactory(MoshiConverterFactory.create())
		.build()
