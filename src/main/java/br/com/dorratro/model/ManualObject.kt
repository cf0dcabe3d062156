package br.com.dorratro.model

/**
 * A manual as Manual/Get returns it, with its steps in reading order.
 */
class ManualObject(
    var id: String?,
    var name: String?,
    var category: ItemObject?,
    var steps: List<StepObject>?
)
