/*
 * Request body for a password update, holding the username, code and new password.
 */
package br.com.dorratro.model

class UpdatePasswordPayload ( var username: String,
    var code: String,
    var newPassword: String)
