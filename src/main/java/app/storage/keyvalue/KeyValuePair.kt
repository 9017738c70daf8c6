/*
 * Stores one keyed value per Room row as a type tag plus raw bytes. setLong writes a big-endian
 * 8-byte long tagged 4, asLong decodes tag 3 as a 4-byte int or tag 4 as a long, and the nested
 * DAO upserts, fetches and deletes rows by key.
 */
package app.storage.keyvalue

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import java.nio.ByteBuffer

@Entity
class KeyValuePair {
  @PrimaryKey var key: String = ""
  // 3 = int, 4 = long
  var valueType: Int = 0
  var value: ByteArray = ByteArray(0)

  constructor()

  @Ignore
  constructor(key: String) {
    this.key = key
  }

  fun asLong(): Long? {
    if (valueType == 3) {
      // getInt reads only the first four bytes and throws if fewer exist.
      val integer = ByteBuffer.wrap(value).getInt()
      return integer.toLong()
    } else if (valueType == 4) {
      return ByteBuffer.wrap(value).getLong()
    } else {
      // Any other tag, including the default 0, yields null.
      return null
    }
  }

  fun setLong(value: Long): KeyValuePair {
    valueType = 4
    this.value = ByteBuffer.allocate(8).putLong(value).array()
    return this
  }

  @Dao
  interface KeyValuePairDao {
    /**
     * REPLACE makes a second insert with the same key overwrite the earlier row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: KeyValuePair): Long

    @Query("SELECT * FROM `KeyValuePair` WHERE `key` = :key")
    operator fun get(key: String): KeyValuePair?

    @Query("DELETE FROM `KeyValuePair` WHERE `key` = :key")
    fun delete(key: String): Int
  }
}
