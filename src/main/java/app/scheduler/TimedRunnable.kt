/*
 * Runs the wrapped Runnable and orders by time, breaking ties by count. For example, two entries
 * at time 5 with counts 1 and 2 put count 1 first.
 */
package app.scheduler

import app.heap.Heap
import app.heap.HeapNode

class TimedRunnable(
    val runnable: Runnable,
    val count: Long = 0,
    @JvmField val time: Long = 0
) : Comparable<TimedRunnable>, Runnable, HeapNode {
    override fun compareTo(other: TimedRunnable): Int {
        return if (time == other.time) {
            count.compareTo(other.count)
        } else {
            time.compareTo(other.time)
        }
    }

    override fun run() {
        runnable.run()
    }

    override fun toString(): String {
        return "TimedRunnable(time=$time, run=$runnable)"
    }

    override var index: Int = 0
    override var queue: Heap<*>? = null

}
