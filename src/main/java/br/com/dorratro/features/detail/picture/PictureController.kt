/*
 * Shows one image from a list of ImageObject, loaded with Glide from a base URL joined to the
 * selected item's image path. The list and the selected index arrive through the two-argument
 * constructor. They are written to the saved state and read back on restore, so onCreateView can
 * still index pictures[position] after the controller is rebuilt through the empty constructor.
 */
package br.com.dorratro.features.detail.picture

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import br.com.dorratro.R
import br.com.dorratro.features.base.BaseController
import br.com.dorratro.model.ImageObject

import com.bumptech.glide.Glide

class PictureController : BaseController {

    /**
     * Must be set by the constructor or by restore before onCreateView reads it, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pictures: List<ImageObject>

    private var position: Int = 0

    private lateinit var ivPicture: ImageView

    constructor() {}

    constructor(pictures: List<ImageObject>, position: Int) {
        this.pictures = pictures
        this.position = position
    }

    // The framework recreates this controller with the empty constructor, so both travel in its
    // saved state.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copied into an ArrayList because putSerializable needs a Serializable value, and the
        // List interface type does not guarantee one.
        outState.putSerializable("pictures", ArrayList(pictures))
        outState.putInt("position", position)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        pictures = savedInstanceState.getSerializable("pictures") as List<ImageObject>
        position = savedInstanceState.getInt("position")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.picture_controller, container, false)

        ivPicture = view.findViewById(R.id.ivPicture)
        // The load starts only while an activity is attached; with none, the view is returned
        // without an image, and clearOnDetach ties the request to the view's attachment.
        activity?.also {
            Glide.with(it)
                .load(System.getProperty("dorratro.pictures.url", "https://pictures.example/") + pictures[position].imagePath)
                .centerCrop()
                .into(ivPicture)
                .clearOnDetach()
        }
    return view
    }
}
