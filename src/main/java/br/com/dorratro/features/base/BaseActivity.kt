/*
 * Supplies the Activity side of IBaseView: dialogs, toasts, keyboard control, and permission and
 * connectivity checks. attachBaseContext wraps the context with ViewPump so the application's font
 * interceptor applies to inflated views. dispatchTouchEvent sees every touch before the view tree
 * does, and it hides the soft keyboard when a tap lands outside the focused EditText.
 */
package br.com.dorratro.features.base

import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import br.com.dorratro.R

import io.github.inflationx.viewpump.ViewPumpContextWrapper

abstract class BaseActivity : AppCompatActivity(), IBaseView {

	private var skipKeyboardClose: Boolean = false

	override fun attachBaseContext(newBase: Context?) {
		// The non-null assertion throws if the framework passes a null base context.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
	}

	override fun showAlertMessageWithOkButton(
		title: String?,
		message: String?,
		onClickListener:
		DialogInterface.OnClickListener
	) =
		AlertDialog.Builder(this, R.style.DorratroAlertDialogStyle).apply {
			// A null or empty title leaves the dialog without a title instead of showing a blank
			// one.
			if (!title.isNullOrEmpty()) setTitle(title)
			setMessage(message)
			setPositiveButton(R.string.ok, onClickListener)
		}.create().show()

	override fun showAlertMessageWithOkButton(
		title: String?,
		message: String?,
		icon: Int,
		onClickListener:
		DialogInterface.OnClickListener
	) =
		AlertDialog.Builder(this, R.style.DorratroAlertDialogStyle).apply {
			if (!title.isNullOrEmpty()) setTitle(title)
			setMessage(message)
			setPositiveButton(R.string.ok, onClickListener)
			setIcon(icon)
		}.create().show()

	override fun showKeyboard() {
		val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
		inputManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
	}

	override fun closeKeyboard() {
		val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
		inputManager?.hideSoftInputFromWindow(window.decorView.windowToken, 0)
	}

	override fun showAlertMessage(message: String?) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
	}

	override fun showAuthError() {
		Toast.makeText(this, getString(R.string.error_auth_message), Toast.LENGTH_SHORT).show()
	}

	override fun showHttpAlertMessage() {
		Toast.makeText(this, getString(R.string.error_connection), Toast.LENGTH_SHORT).show()
	}

	override fun showHttpGenericAlertMessage() {
		Toast.makeText(this, getString(R.string.error_connection), Toast.LENGTH_SHORT).show()
	}

	override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

		// Only ACTION_DOWN is checked, so a tap hides the keyboard once rather than on every move
		// event; the event is always passed on afterwards.
		if (ev.action == MotionEvent.ACTION_DOWN && !skipKeyboardClose) {
			val v = currentFocus
			if (isShouldHideKeyboard(v, ev)) {
				val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				imm.hideSoftInputFromWindow(v?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
			}
		}
		return super.dispatchTouchEvent(ev)
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * window bounds. For example, a field at left 100 with width 200 spans x 100..300, so a touch
	 * at x 350 hides the keyboard. Edges count as outside because the comparisons are strict.
	 */
	private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
		if (v != null && v is EditText) {
			val location = intArrayOf(0, 0)
			v.getLocationInWindow(location)
			val left = location[0]
			val top = location[1]
			val bottom = top + v.height
			val right = left + v.width
			return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
		}
		return false
	}

	override fun hasPermissions(context: Context?, vararg permissions: String?): Boolean {
		// Below API 23, with a null context, or with no permissions requested, the check passes.
		// Otherwise the first permission not granted returns false, and a null entry throws on the
		// !!.
		if (SDK_INT >= Build.VERSION_CODES.M && context != null && permissions.isNotEmpty()) {
			permissions.forEach { permission ->
				if (ActivityCompat.checkSelfPermission(context, permission!!) != PackageManager.PERMISSION_GRANTED) {
					return false
				}
			}
		}
		return true
	}

	@TargetApi(Build.VERSION_CODES.M)
	override fun isOnline(): Boolean {
		val connectivityManager = getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as
				ConnectivityManager
		if (SDK_INT >= Build.VERSION_CODES.M) {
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

	override fun showToastMessage(message: String?) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
	}

	override fun showToastMessage(message: Int) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
	}

	override fun showLongToastMessage(stringId: Int) {
		Toast.makeText(this, stringId, Toast.LENGTH_LONG).show()
	}

	/**
	 * Returning the activity itself lets presenters use it for resources, permission checks and
	 * system services.
	 */
	override fun getContext(): Context = this

}
