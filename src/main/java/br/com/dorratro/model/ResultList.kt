/*
 * Response wrapper with a nullable item list, a title and a status.
 */
package br.com.dorratro.model

class ResultList ( var data:List<ItemObject>?,
          var title:String?,
          var status: Int? )
