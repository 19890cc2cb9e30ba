/*
 * computeProjection ignores the parameter, the attributes and the resolver, and wraps the erased
 * bound it is given, so it never gives a star.
 */
package erasure

import descriptors.TypeParameterDescriptor
import types.KotlinType
import types.TypeBoundsResolver
import types.TypeProjection

object ErasureProjections {
    fun computeProjection(
        param: TypeParameterDescriptor,
        attributes: Any,
        resolver: TypeBoundsResolver,
        erasedUpperBound: KotlinType,
    ) = TypeProjection(erasedUpperBound)
}
