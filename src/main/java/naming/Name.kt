/*
 * Names compared by value. For a.b.c, parent is a.b and shortName is c; for a, parent is the root
 * and shortName is a; the root's parent is the root.
 */
package naming

data class Name(val name: String) {
    fun asString() = name

    companion object {
        fun identifier(name: String) = Name(name)
    }
}

/** A dotted name; the empty one is the root. */
data class FqName(val fqName: String) {
    val isRoot get() = fqName.isEmpty()

    fun parent() = FqName(fqName.substringBeforeLast('.', ""))

    fun shortName() = Name(fqName.substringAfterLast('.'))

    fun asString() = fqName
}

object SpecialNames {
    val constructorName = Name("<init>")
}

typealias ClassIdentifier = builtins.ClassId
