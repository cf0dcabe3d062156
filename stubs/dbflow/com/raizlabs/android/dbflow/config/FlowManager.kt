/*
 * Stand-in for DBFlow's FlowManager (the DBFlow library is served by no registry here). It holds
 * only what the app calls: init keeps the application context that it is given.
 */
package com.raizlabs.android.dbflow.config

import android.content.Context

object FlowManager {

    var context: Context? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
