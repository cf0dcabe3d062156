/*
 * Binds one ItemObject to a list row, showing its title, its description, an icon for its type and
 * the click handlers. The constructor that is used sets the button's behaviour. With an
 * ItemOptionsListener, the trailing button opens a menu whose entries call showSummary, goToPage
 * or readManual. With a single OnClickListener, that listener handles both the button and the
 * whole row. Null fields of the item are replaced once, at construction, so displayView works only
 * with non-null values. displayView expects the view inflated from getLayout, and any view missing
 * from it is skipped through safe calls.
 */
package br.com.dorratro.ui.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.dorratro.R
import br.com.dorratro.application.AppConstants
import br.com.dorratro.features.list.ItemOptionsListener
import br.com.dorratro.model.ItemObject
import br.com.dorratro.ui.holder.base.BaseHolder
import br.com.dorratro.ui.holder.base.FlexibleAdapter
import br.com.dorratro.ui.recycler_view_touch_listener.RecyclerViewTouchListener

class ListItemHolder: BaseHolder {

    private val item: ItemObject
    private val type: Int
    private val title: String
    private val description: String
    private var popup: PopupWindow? = null
    /**
     * Set only by the second constructor, where it is the same listener as rootListener.
     */
    private var openFolderListener: View.OnClickListener? = null
    private val rootListener: View.OnClickListener
    /**
     * Set only by the first constructor. displayView checks it before openFolderListener to choose
     * what the button does.
     */
    private var optionsListener: ItemOptionsListener? = null

    /**
     * The row click goes to rootListener and the button opens the options menu; openFolderListener
     * stays null.
     */
    constructor(item: ItemObject, optionsListener: ItemOptionsListener, rootListener: View.OnClickListener, context: Context): super(context) {
        this.item = item
        this.type = item.type ?: AppConstants.FOLDER
        this.title = item.title ?: ""
        // Only a null description falls back to the folder label. An empty string is kept and
        // reaches the empty-description branch in displayView.
        this.description = item.description ?: context.getString(R.string.label_manuals_folder)
        this.optionsListener = optionsListener
        this.rootListener = rootListener
    }

    /**
     * The one listener becomes both the button and row handler, so both do the same thing;
     * optionsListener stays null, so no menu is ever built.
     */
    constructor(item: ItemObject, optionsListener: View.OnClickListener, context: Context): super(context) {
        this.item = item
        this.type = item.type ?: AppConstants.FOLDER
        this.title = item.title ?: ""
        this.description = item.description ?: context.getString(R.string.label_manuals_folder)
        this.openFolderListener = optionsListener
        this.rootListener = optionsListener
    }

    override fun displayView(rootView: View?) {
        rootView?.findViewById<TextView>(R.id.tvTitle)?.text = title
        val tvDescription = rootView?.findViewById<TextView>(R.id.tvDescription)
        val ivType = rootView?.findViewById<ImageView>(R.id.ivType)
        val btnOptions = rootView?.findViewById<ImageButton>(R.id.btnOptions)
        val rlRoot = rootView?.findViewById<RelativeLayout>(R.id.rlRoot)

        // An empty description keeps its view only for a folder. A manual hides it, and any other
        // type leaves whatever text the view already had.
        if (description.isNotEmpty()) {
            tvDescription?.text = description
        } else if (type == AppConstants.MANUAL){
            tvDescription?.visibility = View.GONE
        }

        // Any type but a folder gets the file icon and the dots button, not just a manual.
        if (type == AppConstants.FOLDER) {
            setType(ivType, R.drawable.ic_folder, btnOptions, R.drawable.ic_angle_right)
        } else {
            setType(ivType, R.drawable.ic_file, btnOptions, R.drawable.ic_dots_horizontal)
        }

        // With either constructor exactly one of these two listeners is non-null, so only one
        // branch runs.
        if (optionsListener != null) {
            btnOptions?.setOnClickListener {
                createPopupMenu(it)
            }
        } else if (openFolderListener != null) {
            btnOptions?.setOnClickListener(openFolderListener)
        }

        rlRoot?.setOnClickListener(rootListener)
    }

    /*
        setup the types icons
     */
    private fun setType(ivType: ImageView?, imageId: Int, btnOptions: ImageButton?, iconId: Int) {
        ivType?.let {
            it.setImageDrawable(ContextCompat.getDrawable(context!!, imageId))
        }

        btnOptions?.let {
            it.setImageDrawable(ContextCompat.getDrawable(context!!, iconId))
        }
    }

    /*
        create the popup
     */
    private fun createPopupMenu(it: View) {
        // The menu is anchored to the tapped button, so it opens next to that row.
        val popupMenu = PopupMenu(context!!, it)
        popupMenu.inflate(R.menu.manual_options_menu)
        // The lambda returns true for every click, even for ids not listed, marking the click as
        // handled.
        popupMenu.setOnMenuItemClickListener { item ->
            when(item.itemId) {
                R.id.btnSummary -> {
                    optionsListener?.showSummary(this@ListItemHolder.item)
                }

                R.id.btnGoToPage -> {
                    optionsListener?.goToPage(this@ListItemHolder.item)
                }

                R.id.btnRead -> {
                    // An item with no id passes an empty string to readManual.
                    optionsListener?.readManual(this@ListItemHolder.item.id ?: "")
                }
            }
            true
        }

        // Reads PopupMenu's private mPopup field and calls its setForceShowIcon(true) by
        // reflection, so the icons defined in the menu resource are drawn. These private names are
        // looked up at runtime, so any failure is caught.
        try {
            val field = PopupMenu::class.java.getDeclaredField("mPopup")
            field.isAccessible = true
            val menuPopupHelper = field.get(popupMenu)
            val classPopupHelper = menuPopupHelper.javaClass
            val setForceIcons = classPopupHelper.getDeclaredMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
            setForceIcons.invoke(menuPopupHelper, true)
        } catch (e: Exception) {
            // if the icons can't be forced, the menu is shown without them
        } finally {
            // Because it runs in finally, the menu is shown whether or not the icons could be
            // forced.
            popupMenu.show()
        }
    }

    /*
        build the popup window with the manual options
     */
    private fun showAlertFilter(): PopupWindow {
        // inflate the layout of the popup window
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // It is inflated with no parent because the PopupWindow created below hosts the view.
        val popupView = inflater.inflate(R.layout.popup_layout, null)

        val recyclerView = popupView.findViewById<RecyclerView>(R.id.recyclerView)

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))

        // The order of insertion fixes the positions 0, 1 and 2 that onClick maps to actions.
        // Reordering these lines would change which action each row triggers.
        val items = ArrayList<PopupMenuItemHolder>()
        items.add(PopupMenuItemHolder(context!!.getString(R.string.label_summary), context!!))
        items.add(PopupMenuItemHolder(context!!.getString(R.string.label_go_to_page), context!!))
        items.add(PopupMenuItemHolder(context!!.getString(R.string.label_read_manual), context!!))

        val adapter = FlexibleAdapter<PopupMenuItemHolder>()
        adapter.setItems(items)
        recyclerView.adapter = adapter

        val touchListener = object : RecyclerViewTouchListener.ClickListener {
            override fun onLongClick(view: View, position: Int) { }

            override fun onClick(view: View, position: Int) {
                // For example, tapping the second row (position 1) calls goToPage. Each case then
                // dismisses popup and clears it; when popup is null, dismiss is skipped.
                when (position) {
                    0 -> {
                        optionsListener?.showSummary(item)
                        popup?.dismiss()
                        popup = null
                    }

                    1 -> {
                        optionsListener?.goToPage(item)
                        popup?.dismiss()
                        popup = null
                    }

                    2 -> {
                        optionsListener?.readManual(item.id ?: "")
                        popup?.dismiss()
                        popup = null
                    }
                }
            }
        }

        // Taps reach onClick through this touch listener, which resolves the tapped row's position
        // inside recyclerView.
        recyclerView.addOnItemTouchListener(RecyclerViewTouchListener(context!!, recyclerView, touchListener))

        // create the popup window
        return PopupWindow(
            popupView,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun getLayout() = R.layout.recycler_item_list

    /**
     * It holds no resources to release, so it does nothing.
     */
    override fun recycle() {

    }
}
