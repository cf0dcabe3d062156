/*
 * Summary of one manual: its id, title, category name and list of step texts.
 */
package br.com.dorratro.model

class SummaryObject (var manualId:String,
                     var manualTitle:String,
                     var category:String,
                     var steps:List<String>
)
