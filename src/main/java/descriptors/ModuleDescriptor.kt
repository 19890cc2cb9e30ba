/*
 * Module and declaration model: a module lists its class ids and its dependencies and owns one
 * KotlinBuiltIns made for it. A type parameter's bounds are set after it is constructed.
 */
package descriptors

import builtins.ClassId
import builtins.KotlinBuiltIns
import naming.Name
import types.KotlinType

class ModuleDescriptor(val classIds: Set<ClassId>, val dependencies: List<ModuleDescriptor>) {
    /**
     * Built once with this module, so getBuiltIns returns the same instance on every call.
     */
    private val builtIns = KotlinBuiltIns(this)

    fun getBuiltIns() = builtIns
}

interface CallableMemberDescriptor {
    fun valueParameters(): List<Any?>
}

interface SourceElement {
    companion object {
        val NO_SOURCE = object : SourceElement {}
    }
}

/** Compared by identity; its upper bounds may refer back to it. */
class TypeParameterDescriptor(val name: Name) {
    var upperBounds: List<KotlinType> = emptyList()

    val defaultType get() = KotlinType(this, emptyList(), false)

    fun original() = this

    fun typeConstructor() = this
}
