/*
 * Typed get and put over the default MMKV instance, choosing the codec from the runtime type of
 * the value or the default.
 */
package app.config

import com.tencent.mmkv.MMKV

object MmkvStore {

    /**
     * Resolved once, on first access. If it is null, getValue returns the default and putValue
     * returns false.
     */
    private val mmkv: MMKV? = MMKV.defaultMMKV()

    /**
     * The default's type picks the decoder, e.g. getValue("first_start", true) uses decodeBool.
     * Other types return the default without reading storage.
     */
    fun <T> getValue(
        key: String,
        defaultValue: T,
        _includeDecode: Boolean = false,
        _isAllProcess: Boolean = false
    ): T {
        mmkv?.let { kv ->
            return when (defaultValue) {
                is String -> kv.decodeString(key, defaultValue)
                is Int -> kv.decodeInt(key, defaultValue)
                is Long -> kv.decodeLong(key, defaultValue)
                is Boolean -> kv.decodeBool(key, defaultValue)
                is Float -> kv.decodeFloat(key, defaultValue)
                is Double -> kv.decodeDouble(key, defaultValue)
                else -> defaultValue
            } as T
        } ?: return defaultValue
    }



    fun putValue(
        key: String,
        value: Any?,
        _includeDecode: Boolean = false,
        _isAllProcess: Boolean = false
    ): Boolean {
        // Null or unsupported value types write nothing and fall through to false.
        mmkv?.let { kv ->
            when (value) {
                is String -> return kv.encode(key, value)
                is Int -> return kv.encode(key, value)
                is Long -> return kv.encode(key, value)
                is Double -> return kv.encode(key, value)
                is Float -> return kv.encode(key, value)
                is Boolean -> return kv.encode(key, value)
            }
        }
        return false
    }
}
