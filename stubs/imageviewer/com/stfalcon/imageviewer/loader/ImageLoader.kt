/*
 * Stand-in for StfalconImageViewer's ImageLoader (the library is served by no registry here): the
 * caller loads each image into the view that the viewer gives it.
 */
package com.stfalcon.imageviewer.loader

import android.widget.ImageView

interface ImageLoader<T> {
    fun loadImage(imageView: ImageView, image: T)
}
