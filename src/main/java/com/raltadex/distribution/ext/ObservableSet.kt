package com.raltadex.distribution.ext

import java.util.HashSet

class ObservableSet<E> : HashSet<E>() {
    val changedListenerSet = HashSet<(E) -> Unit>()
    val addListenerSet = HashSet<(E) -> Unit>()

    override val size: Int
        get() = super.size

    fun addOnAddListener(listener: (E) -> Unit) {
        addListenerSet.add(listener)
    }

    fun removeOnAddListener(listener: (E) -> Unit) {
        addListenerSet.remove(listener)
    }

    fun addOnChangedListener(listener: (E) -> Unit) {
        changedListenerSet.add(listener)
    }

    fun removeOnChangedListener(listener: (E) -> Unit) {
        changedListenerSet.remove(listener)
    }


    override fun add(element: E): Boolean {
        val add = super.add(element)
        // Changed listeners fire on every call, even when the element was already present and add
        // returned false; add listeners only when the element was new.
        changedListenerSet.forEach { it.invoke(element) }
        if (add) {
            addListenerSet.forEach { it.invoke(element) }
        }
        return add
    }

    override fun remove(element: E): Boolean {
        val remove = super.remove(element)
        // Listeners fire only when an element was actually removed.
        if (remove) {
            changedListenerSet.forEach { it.invoke(element) }
        }
        return remove
    }
}
