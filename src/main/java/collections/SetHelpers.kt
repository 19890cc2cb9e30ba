/*
 * Gives a new set that also holds the element; the given set is unchanged.
 */
package collections

object SetHelpers {
    fun <T> combine(set: Set<T>, element: T) = set + element
}
