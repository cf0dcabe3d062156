package br.com.dorratro.model

import java.io.Serializable

/**
 * One node of the manuals tree: a folder or category (type 0) or a manual (type 1) with its page
 * count. Serializable, so it can be passed whole between screens in a Bundle.
 */
class ItemObject(
    var id: String?,
    var title: String?,
    var description: String?,
    var type: Int?,
    var imgSrc: String?,
    var totalPages: Int,
    var childs: List<ItemObject>?
) : Serializable
