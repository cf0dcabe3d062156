/*
 * Debounces edits in a text field. Each change cancels the pending job and launches a new one in
 * the activity's lifecycle scope, which waits and then passes the current text to the callback. A
 * new edit restarts the wait, so the callback runs only after a pause. The same call also shows or
 * hides the clear button depending on whether the field holds text.
 */
package br.com.dorratro.features.list

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.coroutineScope

import br.com.dorratro.R

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EditTextListener(
    val activity: ListActivity,
    private val onDebouncingTextChange: (String) -> Unit
) : TextWatcher {

    private val coroutineScope: LifecycleCoroutineScope = activity.lifecycle.coroutineScope
    private var searchJob: Job? = null
    /**
     * In milliseconds, read inside each newly launched job.
     */
    var debouncePeriod: Long = 500

    override fun afterTextChanged(text: Editable?) {
        // Typing "a", "ab", "abc" in quick succession cancels the first two jobs, so the callback
        // runs once with "abc", 500 ms after the last edit.
        searchJob?.cancel()
        searchJob = coroutineScope.launch {
            text?.let {
                delay(debouncePeriod)
                onDebouncingTextChange(text.toString())
            }
        }

        if(text.isNullOrEmpty()) {
            activity.findViewById<ImageView>(R.id.btnClear).visibility = View.GONE
        } else {
            activity.findViewById<ImageView>(R.id.btnClear).visibility = View.VISIBLE
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
