/*
 * Response wrapper with a nullable manual, a title and a status.
 */
package br.com.dorratro.model

class ResultManual ( var data: ManualObject?,
          var title:String?,
          var status: Int? )
