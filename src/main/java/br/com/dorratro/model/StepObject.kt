package br.com.dorratro.model

/**
 * One step of a manual; the description is HTML.
 */
class StepObject(
    var name: String?,
    var description: String?,
    var images: List<ImageObject>?
)
