package jvm

import naming.FqName
import naming.Name

/** Annotation targets by JVM signature. */
object AnnotationTargetMap {
    val map = HashMap<String, AnnotationTarget>()
}

/**
 * versionRequirements needs at least three dotted integers per entry. Fewer throw
 * IndexOutOfBoundsException, extra parts are ignored, and a non-number throws
 * NumberFormatException.
 */
object JvmNames {
    fun methodSignature(name: Name, desc: String) = name.asString() + desc

    fun fieldSignature(name: String, desc: String) = "$name#$desc"

    fun parameterSignature(methodSignature: String, index: Int) = "$methodSignature@$index"

    /** Entries such as "1.3.0". */
    fun versionRequirements(table: List<String>) = table.map { entry ->
        val (major, minor, patch) = entry.split('.').map(String::toInt)
        KotlinVersion(major, minor, patch)
    }
}

class PackageMemberMap(val values: Map<FqName, Any?>)
