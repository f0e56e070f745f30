/*
 * Keeps nodes in an array-backed binary min-heap ordered by compareTo. Each node carries its own
 * position and the heap that holds it, so removal goes straight to its slot. add appends the node
 * and sifts it up. Removal moves the last node into the gap and sifts it both ways. Every move
 * goes through set, which keeps each node's index in step with the array.
 */
package app.heap

/**
 * A binary min-heap that keeps each node's index and queue up to date, so a node can be removed
 * without a search.
 */
class Heap<T> where T : Comparable<T>, T : HeapNode {
    private val nodes = ArrayList<T>()

    fun add(node: T) {
        node.queue = this
        node.index = nodes.size
        nodes.add(node)
        siftUp(node.index)
    }

    fun peek(): T? = nodes.firstOrNull()

    fun removeFirst(): T? = if (nodes.isEmpty()) null else removeAt(0)

    // Removes the node if this heap holds it; false otherwise.
    fun remove(node: T): Boolean {
        if (node.queue !== this) return false
        removeAt(node.index)
        return true
    }

    private fun removeAt(index: Int): T {
        val removed = nodes[index]
        val last = nodes.removeAt(nodes.size - 1)
        // When the removed slot was the last one, the list has already shrunk and nothing moves.
        // Otherwise the moved node may belong above or below its new slot, so it sifts down and
        // then up from wherever it ended.
        if (index < nodes.size) {
            set(index, last)
            siftDown(index)
            siftUp(last.index)
        }
        // Clearing queue and index means a second remove of the same node returns false.
        removed.queue = null
        removed.index = -1
        return removed
    }

    private fun set(index: Int, node: T) {
        nodes[index] = node
        node.index = index
    }

    private fun siftUp(start: Int) {
        var i = start
        while (i > 0) {
            val parent = (i - 1) / 2
            // Equal keys stop the climb, so ties keep their places.
            if (nodes[i] >= nodes[parent]) return
            swap(i, parent)
            i = parent
        }
    }

    private fun siftDown(start: Int) {
        var i = start
        while (true) {
            var least = i
            for (child in intArrayOf(2 * i + 1, 2 * i + 2)) {
                if (child < nodes.size && nodes[child] < nodes[least]) least = child
            }
            if (least == i) return
            swap(i, least)
            i = least
        }
    }

    private fun swap(a: Int, b: Int) {
        val first = nodes[a]
        set(a, nodes[b])
        set(b, first)
    }
}
