// Stand-in for the IDE platform's API: search results and a lazy stream of them.
package com.intellij.util

class Query<T>(private val items: List<T>) {
    fun forEach(processor: (T) -> Boolean): Boolean = items.all(processor)

    fun asIterable(): Iterable<T> = items
}

class Plow<T>(private val producer: ((T) -> Boolean) -> Boolean) {
    fun <R : Any> mapNotNull(transform: (T) -> R?) = Plow<R> { p -> producer { transform(it)?.let(p) ?: true } }

    fun findAny(): T? {
        var found: T? = null
        producer { found = it; false }
        return found
    }

    companion object {
        fun <T> of(producer: ((T) -> Boolean) -> Boolean) = Plow(producer)
    }
}
