/*
 * Serializable record of a last-read manual: id, title, category item and picture URL, all
 * nullable.
 */
package br.com.dorratro.model

import java.io.Serializable

class LastReadManual(var id:String?,
                     var title: String?,
                     var category: ItemObject?,
                     var pictureUrl: String?
) : Serializable
