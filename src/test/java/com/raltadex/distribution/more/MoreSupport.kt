package com.raltadex.distribution.more

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.raltadex.distribution.server
import shopserver.ShopServer

// Helpers of the money, poster, business-space and partner tests.

fun Activity.shown(id: Int): Boolean = findViewById<View>(id).isShown

fun View.texts(ids: List<Int>): List<String> = ids.map { findViewById<TextView>(it).text.toString() }

/** The stand-in's in-memory state, where a test plays a service that is not here (a payment, a reviewer). */
val standIn: Any get() = ShopServer::class.java.getDeclaredField("db").apply { isAccessible = true }.get(server)!!

operator fun Any.get(field: String): Any? = javaClass.getDeclaredField(field).apply { isAccessible = true }.get(this)
operator fun Any.set(field: String, value: Any?) = javaClass.getDeclaredField(field).apply { isAccessible = true }.set(this, value)

fun standInUser(id: Long): Any = (standIn["users"] as Map<*, *>)[id]!!
