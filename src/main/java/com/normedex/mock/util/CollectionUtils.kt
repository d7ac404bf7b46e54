package com.normedex.mock.util

// Null-safe: a null collection counts as empty.
object CollectionUtils {

    fun isEmpty(collection: Collection<*>?) = collection == null || collection.isEmpty()

    fun isNotEmpty(collection: Collection<*>?) = !isEmpty(collection)

    fun size(collection: Collection<*>?) = collection?.size ?: 0
}
