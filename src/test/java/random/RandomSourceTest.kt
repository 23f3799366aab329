/*
 * Checks that RandomSource.Default varies across ten draws, and that the platform's default
 * StorageRandom gives each thread one java.util.Random: the same instance on repeat calls and a
 * different one on a new thread.
 */
package random

import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import platform.PlatformSupport
import kotlin.concurrent.thread

class RandomSourceTest {
    @Test
    fun defaultGivesPlatformBitsFromOneRandomPerThread() {
        assertTrue(List(10) { RandomSource.Default.nextBits() }.toSet().size > 1)
        val storage = PlatformSupport.implementations.defaultRandom() as StorageRandom
        val mine = storage.getRandom()
        assertSame(mine, storage.getRandom())
        var other: java.util.Random? = null
        thread { other = storage.getRandom() }.join()
        assertNotSame(mine, other)
    }
}
