package br.com.dorratro.model

/**
 * Request body for Account/SendForgotPasswordCode.
 */
class ForgotPasswordPayload(var email: String)
