/*
 * String constants for section type values, plus a list grouping nine of them.
 */
package cz.syrerio.app.service.model

import java.util.ArrayList

class SectionType {

    companion object {

        const val PAGE = "page"
        const val QR = "qr"
        const val GPS = "gps"
        const val LINK = "link"
        const val VOUCHERS = "vouchers"
        const val PROGRAM = "program"
        const val MY_PROGRAM = "myProgram"
        const val ARTICLES = "articles"
        const val GALLERY = "gallery"
        const val DISCOUNT_CARD = "discountCard"
        const val RSS = "rss"
        const val FAVORITES = "favorites"
        const val FORM = "form"
        const val CUSTOM = "custom"

        @JvmField
        val REFRESHABLE_SECTIONS: ArrayList<String> = arrayListOf(
            PAGE,
            ARTICLES,
            GALLERY,
            RSS,
            LINK,
            FORM,
            FAVORITES,
            DISCOUNT_CARD,
            CUSTOM
        )

    }

}
