/*
 * Sets up process-wide services when Android creates the application. It stores itself as a static
 * instance, starts Koin with the dependency modules, and installs a ViewPump interceptor that
 * applies a default Roboto font through Calligraphy. It then initializes Stetho and DBFlow.
 * Subclasses can override the module list, for example to supply different modules under test.
 */
package br.com.dorratro.application

import android.app.Application

import br.com.dorratro.R
import br.com.dorratro.di.applicationModule
import br.com.dorratro.di.interactorModule
import br.com.dorratro.di.managerModule
import br.com.dorratro.di.networkModule
import br.com.dorratro.di.repositoryModule

import com.facebook.stetho.Stetho
import com.raizlabs.android.dbflow.config.FlowManager

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module

open class DorratroApplication : Application() {

	companion object {
		lateinit var instance: DorratroApplication
			private set
	}

	open fun provideDependency(): List<Module> =
		listOf(
			applicationModule,
			networkModule,
			interactorModule,
			repositoryModule,
			managerModule
		)

	override fun onCreate() {
		super.onCreate()
		// Set first so the instance is readable by everything started after this point; reading it
		// before onCreate throws because it is lateinit.
		instance = this
		initKoin()
		ViewPump.init(
			ViewPump.builder()
				.addInterceptor(
					CalligraphyInterceptor(
						CalligraphyConfig.Builder()
							.setDefaultFontPath("font/Roboto-Regular.ttf")
							.setFontAttrId(R.attr.fontPath)
							.build()
					)
				)
				.build()
		)
		Stetho.initializeWithDefaults(this)
		FlowManager.init(this)
	}

	private fun initKoin() {
		startKoin {
			androidContext(this@DorratroApplication)
			modules(provideDependency())
		}
	}
}
