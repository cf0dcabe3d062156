package br.com.dorratro.stubs

/**
 * The stand-in API that every test of this JVM talks to, started on a free port the first time it
 * is asked for; the app reads its addresses from dorratro.api.url and dorratro.pictures.url.
 * Robolectric leaves this package to the JVM's own class loader (AppTestRunner), so the runner and
 * the tests share one server.
 */
object TestApi {
    val server: ApiServer by lazy {
        ApiServer().also {
            System.setProperty("dorratro.api.url", it.url)
            System.setProperty("dorratro.pictures.url", it.picturesUrl)
        }
    }
}
