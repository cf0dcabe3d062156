/*
 * Read-only result of a password update: nullable status, title and throwable message.
 */
package br.com.dorratro.model

class UpdatePasswordResult(val status:Int? = null,val title:String? = null,
                           val throwableMessage: String? = null)
