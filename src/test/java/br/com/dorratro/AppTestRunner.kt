package br.com.dorratro

import br.com.dorratro.stubs.TestApi

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Robolectric with the stand-in API started before the app first builds its network clients.
 * AppInjector's file-level API objects live once per process, as in the app, but each test starts
 * a new Koin: Robolectric instruments the network files so that AppTest can build them again.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    init {
        TestApi.server
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("br.com.dorratro.stubs")
            .apply { NETWORK_FILES.forEach { addInstrumentedClass(it) } }
            .build()
}

/** The files whose file-level values build the network clients: the API address, then the APIs. */
val NETWORK_FILES = listOf("br.com.dorratro.di.NetworkModuleKt", "br.com.dorratro.di.AppInjectorKt")
