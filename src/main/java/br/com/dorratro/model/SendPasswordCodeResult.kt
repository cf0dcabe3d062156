package br.com.dorratro.model

/**
 * Result of SendForgotPasswordCode; both status and title may be absent.
 */
class SendPasswordCodeResult(val status:Int?,val title:String?)
