package cz.syrerio.app.service.model

import java.io.Serializable

/**
 * Settings an app built on the framework hands to its screens (intent extra "app_settings"). The
 * framework defines none yet, so the default object is empty.
 */
class AppSettings : Serializable
