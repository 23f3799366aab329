/*
 * Builds a toolbar whose left, center and right slots show a back button, a title or a settings
 * button, chosen from XML attributes at inflation or later through setItems and setTitleWithItems.
 * Each slot is picked by an integer group plus a Position, looked up in the ToolbarItem enum, and
 * applyItems hides every slot container that no chosen item fills. The toolbar is itself the click
 * listener for the slot containers, and onClick passes left and right clicks to the lambdas stored
 * by setOnBackClickListener and setOnSettingClickListener. The constructor must run first, because
 * every method reads the binding it inflates.
 */
package jp.co.renrovik.keio.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Toolbar
import databinding.ToolbarBinding
import jp.co.renrovik.app.android.R
import jp.co.renrovik.keio.component.AppToolbar.ToolbarItem.BACK
import jp.co.renrovik.keio.component.AppToolbar.ToolbarItem.SETTING
import jp.co.renrovik.keio.component.AppToolbar.ToolbarItem.TITLE

class AppToolbar : Toolbar, View.OnClickListener {

    enum class Position {
        RIGHT, CENTER, LEFT
    }

    /**
     * Group numbers come from the leftGroup, centerGroup and rightGroup attributes. For example,
     * rightGroup=1 selects SETTING, while 0 on the left or right matches no entry.
     */
    enum class ToolbarItem(val group: Int, val position: Position) {
        TITLE(0, Position.CENTER),
        BACK(1, Position.LEFT),
        SETTING(1, Position.RIGHT),
        ;

        companion object {
            /**
             * Returns null when no entry has both the group and the position, and that slot is
             * then left empty.
             */
            fun findByGroupAndPosition(group: Int, position: Position) = values().firstOrNull { it.group == group && it.position == position }
            /**
             * Lists the other entries that share the given item's position, so that applyItems can
             * hide them when this item is shown.
             */
            fun findSiblings(toolbarItem: ToolbarItem): List<ToolbarItem> {
                return values().filter { item ->
                    item.position == toolbarItem.position && item != toolbarItem
                }
            }
        }
    }

    private lateinit var _binding: ToolbarBinding

    private var onBackClickListener: (() -> Unit)? = null
    private var onSettingClickListener: (() -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        _binding = ToolbarBinding.inflate(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater, this, true)

        // recycle in finally releases the TypedArray even when a read throws.
        context.theme.obtainStyledAttributes(attrs, R.styleable.AppToolbar, 0, 0).apply {
            try {
                // With the attribute defaults of 0, an unset left or right slot stays empty, while
                // an unset centerGroup still resolves to TITLE.
                val leftGroup = getInteger(R.styleable.AppToolbar_leftGroup, 0)
                val title = getString(R.styleable.AppToolbar_toolbarTitle)
                val centerGroup = getInteger(R.styleable.AppToolbar_centerGroup, 0)
                val rightGroup = getInteger(R.styleable.AppToolbar_rightGroup, 0)
                val leftItem = ToolbarItem.findByGroupAndPosition(leftGroup, Position.LEFT)
                val centerItem = ToolbarItem.findByGroupAndPosition(centerGroup, Position.CENTER)
                val rightItem = ToolbarItem.findByGroupAndPosition(rightGroup, Position.RIGHT)
                val items = mutableListOf<ToolbarItem>()
                leftItem?.let { items.add(it) }
                rightItem?.let { items.add(it) }
                centerItem?.let { items.add(it) }
                // A non-null toolbarTitle attribute adds TITLE even when centerGroup already added
                // it, and applyItems then just sets the same title views twice.
                title?.let {
                    items.add(TITLE)
                    setTitleWithItems(it, *items.toTypedArray())
                } ?: setItems(*items.toTypedArray())
            } finally {
                recycle()
            }
        }
    }

    fun setTitleWithItems(title: String, vararg items: ToolbarItem) {
        applyItems(*items)
        setTitle(title)
    }

    fun setItems(vararg items: ToolbarItem) {
        applyItems(*items)
    }

    fun setOnBackClickListener(onClickBackListener: () -> Unit) {
        this.onBackClickListener = onClickBackListener
    }

    fun setOnSettingClickListener(onClickSettingListener: () -> Unit) {
        this.onSettingClickListener = onClickSettingListener
    }

    /**
     * Only hides slot containers and never makes them visible again, so a later call cannot bring
     * back a slot that an earlier call removed.
     */
    private fun applyItems(vararg items: ToolbarItem) {
        val positions = items.map { it.position }
        if (!positions.contains(Position.LEFT)) {
            _binding.toolbarLeft.visibility = View.GONE
        }
        if (!positions.contains(Position.CENTER)) {
            _binding.toolbarCenter.visibility = View.GONE
        }
        if (!positions.contains(Position.RIGHT)) {
            _binding.toolbarRight.visibility = View.GONE
        }
        // Shows the chosen item's view and makes this toolbar the click listener of its container.
        // Any item other than BACK or SETTING is treated as the title.
        items.forEach { item ->
            when (item) {
                BACK -> {
                    _binding.toolbarBack.visibility = View.VISIBLE
                    _binding.toolbarLeft.setOnClickListener(this)
                }
                SETTING -> {
                    _binding.toolbarSetting.visibility = View.VISIBLE
                    _binding.toolbarRight.setOnClickListener(this)
                }
                else -> {
                    _binding.toolbarTitle.visibility = View.VISIBLE
                    _binding.toolbarCenter.setOnClickListener(this)
                }
            }
            ToolbarItem.findSiblings(item).forEach { sibling ->
                val ref = when (sibling) {
                    BACK -> _binding.toolbarBack
                    SETTING -> _binding.toolbarRight
                    else -> _binding.toolbarTitle
                }
                ref.visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View?) {
        // A click only counts while the matching button is shown
        when (v?.id) {
            R.id.toolbar_left -> {
                if (_binding.toolbarBack.visibility != View.VISIBLE) {
                    return
                }
                // If no listener has been registered, the click is dropped.
                onBackClickListener ?: return
                onBackClickListener?.invoke()
            }
            R.id.toolbar_right -> {
                if (_binding.toolbarSetting.visibility != View.VISIBLE) {
                    return
                }
                onSettingClickListener ?: return
                onSettingClickListener?.invoke()
            }
        }
    }

    /**
     * Overrides Toolbar's own title handling, so the text goes into the centered toolbarTitle view
     * and that view is made visible.
     */
    override fun setTitle(resId: Int) {
        _binding.toolbarTitle.visibility = View.VISIBLE
        _binding.toolbarTitle.text = this.context.getString(resId)
    }

    fun setTitle(title: String) {
        _binding.toolbarTitle.visibility = View.VISIBLE
        _binding.toolbarTitle.text = title
    }

}
