package app.proxy.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.core.AppCore
import app.storage.keyvalue.KeyValuePair

/**
 * Stand-in for the VPN core's database "config.db" in device storage: the app's preferences, as
 * the project's own [KeyValuePair] rows, and the server profiles.
 */
@Database(entities = [KeyValuePair::class, ServerProfile::class], version = 1, exportSchema = false)
abstract class PrivateDatabase : RoomDatabase() {
    abstract fun keyValuePairDao(): KeyValuePair.KeyValuePairDao
    abstract fun profileDao(): ServerProfile.Dao

    companion object {
        private var owner: Context? = null
        private var database: PrivateDatabase? = null

        /** The database of this start of the app. */
        val instance: PrivateDatabase
            @Synchronized get() {
                if (owner !== AppCore.app) {
                    owner = AppCore.app
                    database = Room.databaseBuilder(AppCore.deviceStorage, PrivateDatabase::class.java, "config.db")
                        .allowMainThreadQueries()
                        .build()
                }
                return database!!
            }
    }
}
