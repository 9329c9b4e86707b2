/*
 * Describes a book-list query as a type tag plus a value. Each is-flag compares type with one
 * companion constant by exact, case-sensitive equality. The constants are all distinct, so at most
 * one flag is true for a query, and none is true for an unknown type.
 */
package com.torverex.book.bean.request

/**
 * 获取书籍列表的条件
 */
data class BookQuery(
    val type: String,
    val value: String) {
    val isHot: Boolean
        get() {
            return HOT.equals(type)
        }
    val isToefl: Boolean
        get() {
            return TOEFL.equals(type)
        }
    val isNine: Boolean
        get() {
            return NINE.equals(type)
        }
    /**
     * Only the exact string matches, so a type of "recommend_book" makes isRecommendBook true but
     * leaves this false.
     */
    val isRecommend: Boolean
        get() {
            return RECOMMEND.equals(type)
        }
    val isQueryById: Boolean
        get() {
            return ID.equals(type)
        }
    val isQueryByName: Boolean
        get() {
            return NAME.equals(type)
        }
    // 按照一起购买图书的条件
    val isRelate: Boolean
        get() {
            return RELATE.equals(type)
        }
    // 获取推荐书籍
    val isRecommendBook: Boolean
        get() {
            return RECOMMEND_BOOK.equals(type)
        }
    // 获取推荐电子书
    val isRecommendEbook: Boolean
        get() {
            return RECOMMEND_EBOOK.equals(type)
        }

    val isBookShelf: Boolean
        get() {
            return BOOK_SHELF.equals(type)
        }

    /**
     * These are the values the type field is compared against.
     */
    companion object {
        // 获取推荐书籍的条件
        const val RECOMMEND_BOOK = "recommend_book"
        // 获取电子书籍推荐
        const val RECOMMEND_EBOOK = "recommend_ebook"
        const val RELATE = "relate"
        const val TOEFL = "toefl"
        const val HOT = "hot"
        const val NINE = "nine"
        const val RECOMMEND = "recommend"
        const val ID = "id"
        const val NAME = "name"
        const val BOOK_SHELF = "book_shelf"
    }

}
