/*
 * Asks getRandom afresh at each nextBits call and returns that Random's next 32 bits.
 */
package random

import java.util.Random

/**
 * A RandomSource whose bits come from the java.util.Random that getRandom gives.
 */
abstract class RandomProvider : RandomSource() {
    abstract fun getRandom(): Random

    override fun nextBits(): Int = getRandom().nextInt()
}
