/*
 * A deserialized class keeps its proto, name table, metadata version, source and context.
 * classScope maps the nested-class indices through the name table, so [0] with strings [Inner]
 * gives Inner.
 */
package deserialized

import descriptors.SourceElement
import deserialization.DeserializationContext
import metadata.ClassProto
import metadata.NameResolver
import naming.Name

class ClassDataScope(val names: List<Name>) {
    fun classNames() = names
}

class DeserializedClassDescriptor(
    val context: DeserializationContext,
    val proto: ClassProto,
    val nameResolver: NameResolver,
    val metadataVersion: KotlinVersion,
    val sourceElement: SourceElement,
) {
    /** The names of its nested classes. */
    fun classScope() = ClassDataScope(proto.nestedClassNames.map(nameResolver::getName))
}
