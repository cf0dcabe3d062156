/*
 * Gives FlexibleHolder implementations a nullable, mutable Context set from the constructor.
 */
package br.com.dorratro.ui.holder.base

import android.content.Context

abstract class BaseHolder(context: Context?): FlexibleHolder {

    var context: Context? = context
}
