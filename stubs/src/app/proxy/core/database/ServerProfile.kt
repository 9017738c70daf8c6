package app.proxy.core.database

import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query

/** Stand-in for the VPN core: one server the tunnel can connect to, kept in [PrivateDatabase]. */
@Entity
class ServerProfile {
    @PrimaryKey(autoGenerate = true)
    var id = 0L
    var name: String? = ""
    var host = ""
    var remotePort = 8388
    var password = ""
    var method = "aes-256-gcm"

    @androidx.room.Dao
    interface Dao {
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun insert(profile: ServerProfile): Long

        @Query("SELECT * FROM `ServerProfile` WHERE `id` = :id")
        operator fun get(id: Long): ServerProfile?
    }
}
