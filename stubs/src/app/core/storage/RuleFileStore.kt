package app.core.storage

import android.content.Context
import app.core.AppCore
import java.io.File

/** Stand-in for the VPN core: where a routing rule list is kept. */
object RuleFileStore {
    fun fileIn(name: String, context: Context) = File(context.noBackupFilesDir, "$name.acl")

    /** The copy in device storage. */
    fun backupFile(name: String) = fileIn(name, AppCore.deviceStorage)
}
