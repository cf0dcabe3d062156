/*
 * Shared error-handling contract for thrown failures and raw error response bodies, and stop for
 * the requests still running when the screen is destroyed.
 */
package br.com.dorratro.features.base

import okhttp3.ResponseBody

interface IBasePresenter {
	fun handleError(e: Throwable)
	fun handleError(e: ResponseBody)
	fun stop()
}
