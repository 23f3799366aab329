/*
 * Looks up the six toolbar views once, when the binding is built from a freshly inflated toolbar
 * layout; inflate is the only way to build it.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.co.renrovik.app.android.R

/**
 * View binding of res/layout/toolbar.xml.
 */
class ToolbarBinding private constructor(root: View) {
    val toolbarLeft: View = root.findViewById(R.id.toolbar_left)
    val toolbarCenter: View = root.findViewById(R.id.toolbar_center)
    val toolbarRight: View = root.findViewById(R.id.toolbar_right)
    val toolbarBack: View = root.findViewById(R.id.toolbar_back)
    val toolbarTitle: TextView = root.findViewById(R.id.toolbar_title)
    val toolbarSetting: View = root.findViewById(R.id.toolbar_setting)

    companion object {
        // With attachToParent true, LayoutInflater returns the parent rather than the toolbar
        // root, so the ids are then found anywhere under the parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ToolbarBinding(inflater.inflate(R.layout.toolbar, parent, attachToParent))
    }
}
