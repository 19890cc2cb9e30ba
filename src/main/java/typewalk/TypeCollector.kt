package typewalk

import descriptors.TypeParameterDescriptor
import types.KotlinType

object TypeCollector {
    /**
     * Collects the type parameters that the bounds of baseType's parameter refer to. Only baseType itself (the same
     * object) has its bounds walked, so a bound that refers back to its own parameter ends.
     */
    fun collectTypeParameters(
        type: KotlinType,
        baseType: KotlinType,
        to: MutableSet<TypeParameterDescriptor>,
        visited: Set<TypeParameterDescriptor>?,
    ) {
        val classifier = type.classifier
        when {
            type === baseType -> (classifier as TypeParameterDescriptor).upperBounds
                .forEach { collectTypeParameters(it, baseType, to, visited) }
            classifier is TypeParameterDescriptor -> if (visited == null || classifier !in visited) to.add(classifier)
            else -> type.arguments.forEach { argument ->
                argument.type?.let { collectTypeParameters(it, baseType, to, visited) }
            }
        }
    }
}
