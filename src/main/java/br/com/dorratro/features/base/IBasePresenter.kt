/*
 * Shared error-handling contract for thrown failures and raw error response bodies.
 */
package br.com.dorratro.features.base

import okhttp3.ResponseBody

interface IBasePresenter {
	fun handleError(e: Throwable)
	fun handleError(e: ResponseBody)
}
