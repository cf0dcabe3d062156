package br.com.dorratro.model

/**
 * Data of a successful Account/Authenticate: the bearer token for later requests.
 */
class LoginResponse(var token: String?)
