/*
 * Base Application that a subclass extends by supplying the application id, version name and
 * default activity class. onCreate publishes the running object through the static instance, then
 * sets up Lingver, Timber, Toasty and ThreeTen and enlarges the SQLite cursor window.
 */
package cz.syrerio.app

import android.app.Application
import android.database.CursorWindow
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.Strictness
import com.jakewharton.threetenabp.AndroidThreeTen
import com.yariksoffice.lingver.Lingver
import cz.syrerio.app.utils.AppConst
import cz.syrerio.app.utils.gson.JsonDateDeserializer
import cz.syrerio.app.utils.gson.JsonString
import cz.syrerio.app.utils.gson.JsonStringDeserializer
import cz.syrerio.app.utils.timber.ReleaseTree
import es.dmoral.toasty.Toasty
import java.lang.reflect.Field
import java.util.Date
import timber.log.Timber

abstract class SyrerioApp : Application() {

    companion object {

        @JvmStatic
        lateinit var instance: SyrerioApp
            private set

        @JvmStatic
        val gson: Gson
            get() {
                // Builds a fresh Gson on every read, with deserializers for JsonString and Date
                // and lenient parsing.
                return GsonBuilder()
                    .registerTypeAdapter(JsonString::class.java, JsonStringDeserializer())
                    .registerTypeAdapter(Date::class.java, JsonDateDeserializer())
                    .setStrictness(Strictness.LENIENT)
                    .create()
            }

    }

    abstract val applicationId: String
    abstract val versionName: String
    abstract val defaultActivityClass: Class<*>

    /**
     * Depends on the subclass's applicationId, so it differs per app built on this base.
     */
    val fileProviderAuthority: String
        get() = applicationId + AppConst.FILE_PROVIDER_AUTHORITY_SUFFIX

    override fun onCreate() {
        super.onCreate()

        // Set before the library setup so that anything reading instance finds it; reading it
        // before onCreate throws.
        instance = this

        Lingver.init(this)
        initTimber()
        initToasty()
        AndroidThreeTen.init(this)

        setCursorWindowSize()
    }

    private fun initTimber() {
        Timber.plant(ReleaseTree())
    }

    private fun initToasty() {
        Toasty.Config.getInstance()
            .allowQueue(false)
            .apply()
    }


    private fun setCursorWindowSize() {
        try {
            // Reflection on the private static field; if it is absent or blocked, the exception is
            // only logged and the default window size stays.
            val field: Field = CursorWindow::class.java.getDeclaredField("sCursorWindowSize")
            field.isAccessible = true
            // The field is static, so the receiver is null; 128 * 1024 * 1024 gives 134,217,728
            // bytes.
            field[null] = 128 * 1024 * 1024 //the 128MB is the new size
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

}
