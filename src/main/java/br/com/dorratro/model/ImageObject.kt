/*
 * Serializable wrapper around a single image path, which may be null.
 */
package br.com.dorratro.model

import java.io.Serializable

class ImageObject(var imagePath: String?) : Serializable
