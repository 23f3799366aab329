/*
 * Defines a random source that produces bits, and its companion delegates nextBits to a default
 * implementation supplied by the platform.
 */
package random

import java.io.Serializable
import platform.PlatformSupport

abstract class RandomSource {
    abstract fun nextBits(): Int

    companion object Default : RandomSource(), Serializable {
        private val defaultImpl = PlatformSupport.implementations.defaultRandom()

        override fun nextBits(): Int = defaultImpl.nextBits()
    }
}
