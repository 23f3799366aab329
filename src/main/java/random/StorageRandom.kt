package random

import java.util.Random

/**
 * Each getRandom call reads whatever implStorage holds at that moment.
 */
internal class StorageRandom : RandomProvider() {
    override fun getRandom(): Random = implStorage.get()

    private val implStorage = RandomStorage()
}
