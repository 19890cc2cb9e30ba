package refinement

import types.KotlinType

class TypeRefiner(val refined: Map<Any, KotlinType>) {
    /** The refined type for the type's classifier, else the type itself. */
    fun refineType(type: KotlinType) = refined[type.classifier] ?: type
}
