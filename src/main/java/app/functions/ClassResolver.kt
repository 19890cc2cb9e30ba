package app.functions

import kotlin.jvm.internal.TypeReference
import metadata.TypeTableRef

/** Case 0 looks a type up by its id through this delegate. */
class ClassResolver(val delegate: TypeTableRef)

private val asStringMethod =
    TypeReference::class.java.getDeclaredMethod("asString", Boolean::class.javaPrimitiveType).apply { isAccessible = true }

/** The standard library's own rendering of this type, its private asString(Boolean), called by reflection. */
fun TypeReference.asString(convertPrimitiveToWrapper: Boolean): String? =
    asStringMethod.invoke(this, convertPrimitiveToWrapper) as String?
