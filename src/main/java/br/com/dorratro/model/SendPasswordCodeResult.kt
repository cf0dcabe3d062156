/*
 * Result of sending a forgot-password code: nullable status, title and throwable message, all
 * read-only.
 */
package br.com.dorratro.model

class SendPasswordCodeResult(val status:Int? = null,val title:String? = null,
                             val throwableMessage: String? = null)
