/*
 * Implements IBaseView for Conductor controllers, which own no window. Dialogs, keyboard toggles,
 * strings and long toasts are therefore all shown through the host activity. That activity is null
 * while the controller is not attached, so the calls that assert it with !! throw if made before
 * attach or after detach.
 */
package br.com.dorratro.features.base

import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import br.com.dorratro.R

import com.bluelinelabs.conductor.Controller

abstract class BaseController : Controller(), IBaseView {

	override fun showAlertMessageWithOkButton(
		title: String?,
		message: String?,
		onClickListener:
		DialogInterface.OnClickListener
	) {
		AlertDialog.Builder(activity)
			.apply { if (!title.isNullOrEmpty()) setTitle(title) }
			.setMessage(message)
			.setPositiveButton(R.string.ok, onClickListener)
			.create().show()
	}

	override fun showAlertMessageWithOkButton(
		title: String?,
		message: String?,
		icon: Int,
		onClickListener:
		DialogInterface.OnClickListener
	) {
		val builder = AlertDialog.Builder(activity)
		// A null or empty title is skipped, so the dialog shows no title area.
		if (!title.isNullOrEmpty()) {
			builder.setTitle(title)
		}
		builder.setMessage(message)
		builder.setPositiveButton(R.string.ok, onClickListener)
		builder.setIcon(icon)
		builder.create().show()
	}

	override fun showKeyboard() {
		val inputManager: InputMethodManager
				= activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
	}

	override fun closeKeyboard() {
		val inputManager: InputMethodManager
				= activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		inputManager.hideSoftInputFromWindow(activity!!.window.decorView.windowToken, 0)
	}

	override fun showAlertMessage(message: String?) {

	}

	override fun showAuthError() {

	}

	override fun showHttpAlertMessage() {

	}

	override fun showHttpGenericAlertMessage() {

	}

	override fun hasPermissions(context: Context?, vararg permissions: String?): Boolean {
		return false
	}

	@TargetApi(Build.VERSION_CODES.M)
	override fun isOnline(): Boolean {
		val connectivityManager = getContext()?.getSystemService(Context.CONNECTIVITY_SERVICE) as
				ConnectivityManager
		// Follows the same rule as the activity version: from API 23 online only for an active Wi-Fi,
		// cellular or Ethernet network; below it, for a connected active network.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			val nw = connectivityManager.activeNetwork ?: return false
			val actNw = connectivityManager.getNetworkCapabilities(nw) ?: return false
			return when {
				actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
				actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
				actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
				else -> false
			}
		}
		@Suppress("DEPRECATION")
		return connectivityManager.activeNetworkInfo?.isConnected == true
	}

	/**
	 * Returns the application context, not the activity, so it suits resources and system services
	 * but not dialogs or themed inflation.
	 */
	override fun getContext(): Context? {
		return applicationContext
	}

	override fun showToastMessage(message: String?) {

	}

	override fun showToastMessage(message: Int) {

	}

	override fun showLongToastMessage(stringId: Int) {
		Toast.makeText(activity, stringId, Toast.LENGTH_LONG).show()
	}

	/**
	 * Satisfies IBaseView.getString, which presenters use for error texts, by resolving through
	 * the attached activity.
	 */
	override fun getString(resId: Int): String {
		return activity!!.getString(resId)
	}

}
