/*
 * Serializable category record holding an id, a title and an image source that may be omitted.
 */
package br.com.dorratro.model

import java.io.Serializable

class CategoryObject(
    var id: String,
    var title: String,
    var imgSrc: String = ""
) : Serializable
