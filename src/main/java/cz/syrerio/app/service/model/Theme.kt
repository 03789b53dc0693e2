package cz.syrerio.app.service.model

import cz.syrerio.app.service.model.appdata.Advertisement
import cz.syrerio.app.service.model.appdata.AppData
import java.io.Serializable

/**
 * Object containing main configurations
 */
data class Theme(val id: Int, val menuType: Int, val menuColumns: Int, val name: String?, val headerColor: String?, val headerTextColor: String?,
                 val menuColor: String?, val menuTextColor: String?, val contentColor: String?,
                 val contentTextColor: String?, val logo: String?, val onlyLogo: Boolean, val collapsingHeader: Boolean,
                 val showAdClose: Boolean, val css: String?, val advertisement: Advertisement?, val adMobEnabled: Boolean,
                 val androidAdUnitId: String?, val loginUrls: ArrayList<String>?, val fbLoginUrls: ArrayList<String>?,
                 val loginColor: String?, val registerColor: String?, val accountDeletionEnabled: Boolean, val favoritesType: String?,
                 val favoritesColor: String?, val banners: ArrayList<Advertisement>?, var addedFragment: Boolean = false, var changeToolbarOnDetach: Boolean = false) : Serializable {

    /**
     * Creates Theme object from AppData object
     */
    constructor(appData: AppData) : this (appData.id, appData.menuType, appData.menuColumns, appData.name, appData.headerColor, appData.headerTextColor,
        appData.menuColor, appData.menuTextColor, appData.contentColor, appData.contentTextColor,
        appData.logo, appData.onlyLogo, appData.collapsingHeader, appData.showAdClose, appData.css, appData.advertisement, appData.adMobEnabled,
        appData.androidAdUnitId, appData.loginUrls, appData.fbLoginUrls, appData.loginColor, appData.registerColor, appData.accountDeletionEnabled,
        appData.favoritesType, appData.favoritesColor, appData.banners)
}
