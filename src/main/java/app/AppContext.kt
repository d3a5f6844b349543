package app

import android.annotation.SuppressLint
import android.app.ActivityThread
import android.app.Application
import android.content.Context
import android.content.res.Resources

/**
 * Holds the application context for the code that has none at hand. The host may set it; until
 * then it is the application of the running process.
 */
@SuppressLint("StaticFieldLeak")
object AppContext {
    private var context: Context? = null

    @JvmStatic
    fun set(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun get(): Context = context ?: ActivityThread.currentApplication().also { context = it }

    @JvmStatic
    fun getContext(): Context = get()

    @JvmStatic
    fun getAppContext(): Context = get()

    @JvmStatic
    fun getApplication(): Application = get() as Application

    @JvmStatic
    fun getResources(): Resources = get().resources

    @JvmStatic
    fun getAppResource(): Resources = getResources()

    @JvmStatic
    fun getApp(): Resources = getResources()

    @JvmStatic
    fun getSystemService(name: String): Any? = get().getSystemService(name)
}
