/*
 * Keeps settings in one private SharedPreferences file, storing every value as text through
 * toString and parsing it back in the typed getters. init must run first, since any other call
 * before it throws on the lateinit sp.
 */
package com.app.activatelocate.database.prefrence

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

object Preferences {
    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        sp = context.getSharedPreferences("activatelocate", Context.MODE_PRIVATE)
    }

    fun getData(key: String, default: String): String? = sp.getString(key, default)

    /**
     * Missing or non-numeric text returns the default.
     */
    fun getData(key: String, default: Int): Int = sp.getString(key, null)?.toIntOrNull() ?: default

    /**
     * Stored text other than true, in any case, reads as false; only absence gives the default.
     */
    fun getData(key: String, default: Boolean): Boolean = sp.getString(key, null)?.toBoolean() ?: default

    fun saveData(key: String, value: Any?) = sp.edit().putString(key, value?.toString()).apply()

    fun putListData(context: Context, key: String, list: List<String>) = saveData(key, Gson().toJson(list))

    fun getListData(context: Context, key: String): String? = sp.getString(key, null)

    fun getUsers(): Set<String> = sp.getStringSet("user_set", null)?.toSet() ?: emptySet()

    fun setUsers(users: Set<String>) = sp.edit().putStringSet("user_set", users).apply()
}
