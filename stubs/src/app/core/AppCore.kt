package app.core

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo

/** Stand-in for the VPN core: the application and its storage as the core sees them. */
object AppCore {
    lateinit var app: Application
    lateinit var configurator: AppConfigurator

    val appLazy: Lazy<Application> get() = lazyOf(app)

    /** Storage that can be read before the user unlocks the device. */
    val deviceStorage: Context get() = app.createDeviceProtectedStorageContext()

    val packageInfo: PackageInfo get() = app.packageManager.getPackageInfo(app.packageName, 0)
}
