/*
 * Lazy Java class model. A descriptor ties a reflected class to its context and its annotations.
 * It builds its main member scope when constructed, and that scope skips refinement exactly when
 * an additional supertype is given. Member scopes point back to their owner and to a main scope,
 * and a type parameter records its index and its declaring class.
 */
package lazyjava

import context.LazyAnnotations
import reflection.ClassRef
import reflection.MethodRef
import reflection.TypeParamRef
import resolution.LazyClassContext
import types.KotlinType

class ClassMemberIndex(val memberFilter: (MethodRef) -> Boolean)

class LazyClassDescriptor(
    val resolverContext: LazyClassContext,
    val jClass: ClassRef,
    val annotations: LazyAnnotations,
    val additionalSupertype: KotlinType?,
) {
    /** The class's main member scope. */
    val parentScope = LazyClassMemberScope(resolverContext, this, jClass, additionalSupertype != null, null)
}

class LazyClassMemberScope(
    val context: LazyClassContext,
    val owner: LazyClassDescriptor,
    val jClass: ClassRef,
    val skipRefinement: Boolean,
    val mainScope: LazyClassMemberScope?,
)

class LazyTypeParameterDescriptor(
    val context: LazyClassContext,
    val javaTypeParameter: TypeParamRef,
    val index: Int,
    val containingDeclaration: LazyClassDescriptor,
)
