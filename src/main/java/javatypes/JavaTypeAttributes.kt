/*
 * With null visitedParameters, TypeCollector excludes no type parameter.
 */
package javatypes

import descriptors.TypeParameterDescriptor

data class JavaTypeAttributes(val visitedParameters: Set<TypeParameterDescriptor>? = null)
