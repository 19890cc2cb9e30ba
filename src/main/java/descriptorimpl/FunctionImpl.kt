/*
 * A minimal function model: its name, its JVM descriptor and its parameter types, which
 * valueParameters returns as given.
 */
package descriptorimpl

import descriptors.CallableMemberDescriptor
import naming.Name
import types.KotlinType

class FunctionImpl(val name: Name, val desc: String, val parameters: List<ProtoType>) : CallableMemberDescriptor {
    override fun valueParameters(): List<Any?> = parameters
}

class ProtoIndexed(val index: Int)

class ProtoType(val type: KotlinType)
