package com.normedex.mock.util

// Null-safe: a null collection counts as empty.
object CollectionUtils {

    fun isEmpty(collection: Collection<*>?): Boolean {
        return collection == null || collection.isEmpty()
    }

    fun isNotEmpty(collection: Collection<*>?): Boolean {
        return !isEmpty(collection)
    }

    fun size(collection: Collection<*>?): Int {
        return collection?.size ?: 0
    }
}
