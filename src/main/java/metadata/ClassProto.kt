/*
 * Metadata tables read by index: types by id, names by index and version strings; an out-of-range
 * index throws IndexOutOfBoundsException.
 */
package metadata

import naming.Name
import types.KotlinType

class ClassProto(val typeTable: List<KotlinType>, val versionRequirementTable: List<String>, val nestedClassNames: List<Int>)

class NameResolver(val strings: List<String>) {
    fun getName(index: Int) = Name.identifier(strings[index])
}

class TypeTableRef(val types: List<KotlinType>) {
    fun findTypeById(id: Int) = types[id]
}
