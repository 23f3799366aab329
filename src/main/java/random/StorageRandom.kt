package random

import java.util.Random

/**
 * Each getRandom call reads whatever implStorage holds at that moment and casts it to Random.
 */
internal class StorageRandom : RandomProvider() {
    override fun getRandom(): Random = implStorage.get() as Random

    private val implStorage = RandomStorage()
}
