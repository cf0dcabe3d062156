package br.com.dorratro.model

/**
 * Request body for Account/Authenticate.
 */
class LoginRequest(var email: String, var pass: String)
