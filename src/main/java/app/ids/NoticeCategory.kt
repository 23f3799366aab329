/*
 * Each value is the exact string kept in the message store's category column, compared
 * case-sensitively when filtering.
 */
package app.ids

/**
 * The notice categories; value is the category string that a push carries.
 */
enum class NoticeCategory(val value: String) {
    OPERATION("operation"),
    OPERATION_NORMAL("operation_normal"),
    COUPON("coupon"),
    INFO("info"),
    NEWS("news"),
}
