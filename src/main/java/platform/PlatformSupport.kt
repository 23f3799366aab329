/*
 * Each defaultRandom call builds a new StorageRandom for the common code to draw from.
 */
package platform

import random.RandomSource
import random.StorageRandom

/**
 * What this platform supplies to the common code.
 */
object PlatformSupport {
    val implementations = PlatformImplementations()

    class PlatformImplementations {
        fun defaultRandom(): RandomSource = StorageRandom()
    }
}
