/*
 * Reflection shortcuts: an annotation's Kotlin class, and a KClass's Java class.
 */
package classes

import kotlin.reflect.KClass

object ClassMapping {
    fun annotationClass(annotation: Annotation) = annotation.annotationClass

    fun javaClassOf(kClass: KClass<*>): Class<*> = kClass.java
}
