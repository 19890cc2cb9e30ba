package context

import app.functions.SwitchFunction
import javamodel.JavaAnnotation
import lazyjava.LazyClassDescriptor
import reflection.TypeParamRef
import resolution.LazyClassContext

/** The Java annotations as the Kotlin annotations they map to; those that map to none are dropped. */
class LazyAnnotations(val context: LazyClassContext, val annotations: List<JavaAnnotation>, val mode: Boolean) : Iterable<Any?> {
    override fun iterator() = annotations.mapNotNull(SwitchFunction(11, this)).iterator()
}

class TypeParameterResolver(val lazyContext: LazyClassContext, val owner: LazyClassDescriptor, val indexOffset: Int) {
    /** Each Java type parameter of the owner's class to its position. */
    val indices = owner.jClass.owner.typeParameters.withIndex().associate { (index, parameter) -> TypeParamRef(parameter) to index }
}
