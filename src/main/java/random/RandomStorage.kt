/*
 * Each thread's first get creates that thread's own Random.
 */
package random

import java.util.Random

/**
 * Holds one java.util.Random per thread.
 */
internal class RandomStorage : ThreadLocal<Random>() {
    override fun initialValue() = Random()
}
