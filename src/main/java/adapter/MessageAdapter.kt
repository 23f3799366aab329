/*
 * Binds each row of a messages-table cursor to the platform's two-line list item, title above sent
 * time. CursorAdapter also needs an _id column, which that table has, and newView inflates without
 * attaching so the list places each row itself.
 */
package adapter

import android.content.Context
import android.database.Cursor
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.TextView

/**
 * One row a message: its title, then its sent date.
 */
class MessageAdapter(context: Context, cursor: Cursor?) : CursorAdapter(context, cursor, 0) {
    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View =
        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        view.findViewById<TextView>(android.R.id.text1).text = cursor.getString(cursor.getColumnIndexOrThrow("title"))
        // sent is epoch milliseconds, as PopinfoFcmHandler stores getSentTime, and DateFormat
        // renders it in the device's time zone.
        view.findViewById<TextView>(android.R.id.text2).text =
            DateFormat.format("yyyy/MM/dd HH:mm", cursor.getLong(cursor.getColumnIndexOrThrow("sent")))
    }
}
