package app.heap

// A node that knows where it stands in the heap that holds it.
interface HeapNode {
    var index: Int
    var queue: Heap<*>?
}
