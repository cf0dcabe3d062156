/*
 * Loads one manual by id and turns it into the step-name list and title that the summary screen
 * shows. start wires the toolbar and the retry button and then starts the load, while refresh
 * repeats the load with the same id. Results reach the view only through the contract callbacks.
 */
package br.com.dorratro.features.summary

import br.com.dorratro.features.base.BasePresenter
import br.com.dorratro.interactor.IManualInteractor
import br.com.dorratro.model.ManualObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.inject

class SummaryPresenter(val view: SummaryContract.View) : BasePresenter(view),
    SummaryContract.Presenter, KoinComponent {
    private val manualInteractor: IManualInteractor by inject()
    /**
     * Set only after a successful load; reading it before then throws.
     */
    private lateinit var manual: ManualObject

    override fun start() {
        view.setupToolbar()
        view.setupButtonListener()
        getManual(view.getManualId())
    }

    override fun createSummary(manual: ManualObject) {
        val stepNames = mutableListOf<String>()
        // A step without a name becomes an empty string, so list positions still match step
        // indices. Null steps give an empty list, and the view is still set up.
        manual.steps?.forEach { step ->
            stepNames.add(step.name ?: "")
        }
        view.setupRecyclerView(stepNames)
    }

    override fun refresh() {
        getManual(view.getManualId())
    }

    override fun getManual(manualId: String) {
        //Load the manual and show its summary
        scope.launch(Dispatchers.Main) {
            view.showLoading(true)
            view.showError(false)

            // The interactor call runs on the IO dispatcher, and its result is handled back on
            // Main, where the view calls are made.
            val response = withContext(Dispatchers.IO) {
                manualInteractor.getManual(manualId)
            }

            if (response.data != null) {
                manual = response.data!!
                createSummary(manual)
                manual.name?.let { view.setupInfo(it) }
                view.showLoading(false)
            } else {
                // A response with null data shows the error panel, whose button calls refresh.
                view.showError(true)
                view.showLoading(false)
            }
        }
    }

    override fun toHome() {
        view.navigateToHome()
    }
}
