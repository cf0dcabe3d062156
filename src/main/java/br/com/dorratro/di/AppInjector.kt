/*
 * Builds the Koin dependency graph for the app, split into modules for presenters, REST APIs,
 * interactors and a list manager. The REST API objects are created once as file-level values from
 * the auth network client, and the network module only exposes them. Presenters and interactors
 * are factories, so each injection gets a new object. Presenters are built from view or router
 * parameters that the caller passes in when it resolves them.
 */
package br.com.dorratro.di

import android.content.Context
import android.content.SharedPreferences
import br.com.dorratro.application.AppConstants
import br.com.dorratro.features.base.BaseActivity
import br.com.dorratro.features.detail.controller.DetailContract
import br.com.dorratro.features.detail.controller.DetailPresenter
import br.com.dorratro.features.list.ListContract
import br.com.dorratro.features.list.ListPresenter
import br.com.dorratro.features.login.LoginContract
import br.com.dorratro.features.login.LoginPresenter
import br.com.dorratro.features.main.MainContract
import br.com.dorratro.features.main.MainPresenter
import br.com.dorratro.features.main.MainRouter
import br.com.dorratro.features.main.home.HomeContract
import br.com.dorratro.features.main.home.HomePresenter
import br.com.dorratro.features.main.manual.ManualContract
import br.com.dorratro.features.main.manual.ManualPresenter
import br.com.dorratro.features.main.more.MoreContract
import br.com.dorratro.features.main.more.MorePresenter
import br.com.dorratro.features.summary.SummaryContract
import br.com.dorratro.features.summary.SummaryPresenter
import br.com.dorratro.interactor.CategoryInteractor
import br.com.dorratro.interactor.ICategoryInteractor
import br.com.dorratro.interactor.IListInteractor
import br.com.dorratro.interactor.ILoginInteractor
import br.com.dorratro.interactor.IManualInteractor
import br.com.dorratro.interactor.ListInteractor
import br.com.dorratro.interactor.LoginInteractor
import br.com.dorratro.interactor.ManualInteractor
import br.com.dorratro.manager.IListManager
import br.com.dorratro.manager.ListManager
import br.com.dorratro.rest.CategoryApi
import br.com.dorratro.rest.ListApi
import br.com.dorratro.rest.LoginApi
import br.com.dorratro.rest.ManualApi
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * File-level values are built once, when this file's properties are first accessed, so every API
 * below shares one auth client for the life of the process.
 */
private val retrofit = createNetworkClient()
private val retrofitAuth = createNetworkAuthClient()

private val MANUAL_API: ManualApi = retrofitAuth.create( ManualApi::class.java )
private val CATEGORY_API: CategoryApi = retrofitAuth.create( CategoryApi::class.java )
private val LIST_API: ListApi = retrofitAuth.create( ListApi::class.java )

private val LOGIN_API: LoginApi = retrofitAuth.create( LoginApi::class.java )

/**
 * Each presenter factory reads its arguments by destructuring the parameters the caller supplies.
 * They must be passed in the declared order, for example the view and then the router for
 * MainPresenter.
 */
val applicationModule = module {
    // Android caches preferences by name, so every resolution returns the same "DORRATRO" store
    // even though this is a factory. It needs androidContext to be set when Koin starts.
    factory<SharedPreferences> { androidContext().getSharedPreferences(AppConstants.SHARED_PREFS, Context.MODE_PRIVATE) }

    // The `as` cast registers the definition under the contract interface, so callers must request
    // MainContract.Presenter rather than MainPresenter.
    factory { (view: MainContract.View, router: MainContract.Router) ->
        MainPresenter(view, router) as MainContract.Presenter
    }
    factory { (activity: BaseActivity) ->
        MainRouter(activity) as MainContract.Router
    }
    factory { (view: ManualContract.View) ->
        ManualPresenter(view) as ManualContract.Presenter
    }
    factory { (view: ListContract.View) ->
        ListPresenter(view) as ListContract.Presenter
    }
    factory { (view: DetailContract.View) ->
        DetailPresenter(view) as DetailContract.Presenter
    }
    factory { (view: SummaryContract.View) ->
        SummaryPresenter(view) as SummaryContract.Presenter
    }
    factory { (view: HomeContract.View) ->
        HomePresenter(view) as HomeContract.Presenter
    }
    factory { (view: LoginContract.View) ->
        LoginPresenter(view) as LoginContract.Presenter
    }
    factory { (view: MoreContract.View) ->
        MorePresenter(view) as MoreContract.Presenter
    }
}

val networkModule = module {
    // Each single hands back the object that was already created at file level, so no second API
    // instance is ever built.
    single { MANUAL_API }
    single { CATEGORY_API }
    single { LIST_API }
    single { LOGIN_API }
}

val interactorModule = module {
    // Interactors take no constructor arguments, and each request creates a new one.
    factory { ManualInteractor() as IManualInteractor }
    factory { CategoryInteractor() as ICategoryInteractor }
    factory { ListInteractor() as IListInteractor }
    factory { LoginInteractor() as ILoginInteractor }
}

val repositoryModule = module {

}

val managerModule = module {
    // Because this is a single, one ListManager is shared by every injection point, so any state
    // it holds is app-wide.
    single { ListManager() as IListManager }
}
