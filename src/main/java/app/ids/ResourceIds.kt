package app.ids

import jp.co.renrovik.app.android.R

object ResourceIds {
    /**
     * AppToolbar's attributes in the index order that it reads: center group, left group, right
     * group, title. obtainStyledAttributes needs the ids ascending, as attrs.xml declares them.
     */
    val toolbarAttrs = intArrayOf(R.attr.centerGroup, R.attr.leftGroup, R.attr.rightGroup, R.attr.toolbarTitle)
}
