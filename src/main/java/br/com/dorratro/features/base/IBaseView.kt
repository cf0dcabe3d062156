/*
 * Contract that presenters call to drive the screen: alerts, toasts, the keyboard, connectivity
 * and permission checks, plus context and string lookup. BaseActivity and BaseController both
 * implement it, so a presenter works the same against either host.
 */
package br.com.dorratro.features.base

import android.content.Context
import android.content.DialogInterface

interface IBaseView {
	fun showAlertMessage(message: String?)
	fun showAlertMessageWithOkButton(title: String?, message: String?, onClickListener: DialogInterface.OnClickListener)
	fun showAlertMessageWithOkButton(title: String?, message: String?, icon: Int, onClickListener: DialogInterface.OnClickListener)
	fun showToastMessage(message: String?)
	fun showToastMessage(message: Int)
	fun showLongToastMessage(stringId: Int)
	fun showAuthError()
	fun showHttpAlertMessage()
	fun showHttpGenericAlertMessage()
	fun closeKeyboard()
	fun showKeyboard()
	fun isOnline(): Boolean
	fun hasPermissions(context: Context?, vararg permissions: String?): Boolean
	fun getContext(): Context?
	fun getString(resId: Int): String
}
