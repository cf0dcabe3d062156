package br.com.dorratro.model

/**
 * Response of Account/Authenticate; every field is nullable, so callers must check them.
 */
class LoginResult (val data: LoginResponse?,var title: String?,var status:Int?)
