package app.core

import android.app.Activity
import kotlin.reflect.KClass

/** Stand-in for the VPN core: the screen that the core's notifications open. */
class AppConfigurator(val mainActivity: KClass<out Activity>)
