/*
 * Stand-in for StfalconImageViewer (the library is served by no registry here), with only the
 * members that the app calls. It shows the images full screen in a dialog, one page each, starting
 * at the given position; each page's image is loaded through the given ImageLoader, the overlay view
 * lies on top, the status bar is hidden when asked, and the change listener hears the new position
 * when the user moves to another image.
 */
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.stfalcon.imageviewer.loader.ImageLoader

class StfalconImageViewer<T> private constructor(private val builder: Builder<T>) {

    class Builder<T>(
        internal val context: Context,
        internal val images: List<T>,
        internal val imageLoader: ImageLoader<T>
    ) {
        internal var startPosition = 0
        internal var hiddenStatusBar = false
        internal var transitionView: ImageView? = null
        internal var overlayView: View? = null
        internal var imageChangeListener: ((Int) -> Unit)? = null

        fun withStartPosition(position: Int) = apply { startPosition = position }

        fun withHiddenStatusBar(hidden: Boolean) = apply { hiddenStatusBar = hidden }

        /** The view the viewer opens from; this stand-in keeps it but draws no transition. */
        fun withTransitionFrom(imageView: ImageView?) = apply { transitionView = imageView }

        fun withOverlayView(view: View?) = apply { overlayView = view }

        fun withImageChangeListener(listener: (Int) -> Unit) = apply { imageChangeListener = listener }

        fun show(): StfalconImageViewer<T> = StfalconImageViewer(this).also { it.show() }
    }

    private val dialog = Dialog(builder.context, android.R.style.Theme_Black_NoTitleBar)

    private fun show() {
        val pager = ViewPager(builder.context)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = builder.images.size

            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(container.context)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                builder.imageLoader.loadImage(imageView, builder.images[position])
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        pager.currentItem = builder.startPosition
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                builder.imageChangeListener?.invoke(position)
            }
        })

        val root = FrameLayout(builder.context)
        root.setBackgroundColor(Color.BLACK)
        root.addView(pager)
        builder.overlayView?.let { root.addView(it) }
        dialog.setContentView(root)
        if (builder.hiddenStatusBar) dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog.show()
    }
}
