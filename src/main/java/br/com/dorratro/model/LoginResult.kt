/*
 * Login response with optional data, title, status and throwable message; every field defaults to
 * null.
 */
package br.com.dorratro.model

class LoginResult (val data: LoginResponse? = null,var title: String? = null,var status:Int? = null,
                   var throwableMessage: String? = null)
