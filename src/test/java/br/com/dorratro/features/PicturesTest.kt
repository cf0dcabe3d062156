/*
 * Checks that pictures load from the test API. A manual step's picture must end up drawn on the
 * detail screen. A last-read manual whose picture path the server cannot serve must show the grey
 * logo on the home card instead.
 */
package br.com.dorratro.features

import android.content.Intent
import android.widget.ImageView

import br.com.dorratro.AppTest
import br.com.dorratro.R
import br.com.dorratro.features.detail.DetailActivity
import br.com.dorratro.interactor.IManualInteractor
import br.com.dorratro.model.LastReadManual

import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Pictures load from the address that dorratro.pictures.url gives, here the stand-in's. */
class PicturesTest : AppTest() {

    @Test
    fun stepPictureLoadsAndUnknownPathShowsErrorImage() {
        storeToken()
        val intent = Intent().putExtra("manualId", "m1")
        val detail = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        waitUntil { detail.findViewById<ImageView>(R.id.ivPicture)?.drawable != null }

        // Records a last-read manual with an unknown picture path, so the home card's load fails
        // and falls back to the error image.
        get<IManualInteractor>().setLastReadManual(LastReadManual("m1", "Coffee machine", null, "manuals/none.png"))
        val card = startMain().findViewById<ImageView>(R.id.ivManual)
        waitUntil { card.drawable != null }
        assertEquals(R.drawable.ic_logo_grey, shadowOf(card.drawable).createdFromResId)
    }
}
