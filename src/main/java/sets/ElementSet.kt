/*
 * Insertion-ordered set; first gives the earliest added element and throws when the set is empty.
 */
package sets

class ElementSet {
    val elements = Elements()

    fun add(element: Any) {
        elements.add(element)
    }

    fun first() = elements.first()

    class Elements : LinkedHashSet<Any>() {
        val count get() = size
    }
}
