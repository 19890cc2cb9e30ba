package types

import app.functions.SwitchFunction
import builtins.KotlinBuiltIns
import descriptors.TypeParameterDescriptor
import java.util.concurrent.atomic.AtomicInteger
import refinement.TypeRefiner
import sets.ElementSet

/** A type: its classifier is a ClassId or a TypeParameterDescriptor. */
data class KotlinType(val classifier: Any, val arguments: List<TypeProjection>, val isMarkedNullable: Boolean)

/** A null type is the star projection. */
data class TypeProjection(val type: KotlinType?)

data class BoundsRequest(val typeParameter: TypeParameterDescriptor, val attributes: Any)

class IdGenerator {
    val counter = AtomicInteger()
}

class LazyTypeRefiner(compute: () -> KotlinType) {
    private val type by lazy(compute)

    fun resolve() = type

    fun refine(refiner: TypeRefiner) = LazyTypeRefiner { refiner.refineType(resolve()) }
}

class MapSubstitution(val map: Map<out Any, TypeProjection>, val approximateCapturedTypes: Boolean)

/** Replaces the type parameters that its map holds. */
class TypeSubstitution private constructor(private val map: Map<out Any, TypeProjection>) {
    /** A parameter found in the map becomes its projection's type; in arguments, the projection itself (a star stays). */
    fun substitute(type: KotlinType): KotlinType =
        map[type.classifier]?.type ?: type.copy(arguments = type.arguments.map { argument ->
            argument.type?.let { map[it.classifier] ?: TypeProjection(substitute(it)) } ?: argument
        })

    companion object {
        fun create(substitution: MapSubstitution) = TypeSubstitution(substitution.map)
    }
}

object ProjectionFactory {
    fun createProjection(param: TypeParameterDescriptor, attributes: Any) = TypeProjection(null)
}

class TypeBoundsResolver(val builtIns: KotlinBuiltIns) {
    fun erasedUpperBound(param: TypeParameterDescriptor, attributes: Any) =
        SwitchFunction(25, this).invoke(BoundsRequest(param, attributes)) as KotlinType

    fun fallbackType(attributes: Any) = builtIns.getAnyType().copy(isMarkedNullable = true)

    /** An erasure without intersection keeps one bound: the first, substituted. */
    fun substituteBounds(substitutor: TypeSubstitution, upperBounds: List<KotlinType>, attributes: Any) =
        ElementSet().apply { upperBounds.firstOrNull()?.let { add(substitutor.substitute(it)) } }
}
