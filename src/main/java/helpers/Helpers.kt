package helpers

import context.LazyAnnotations
import naming.FqName
import resolution.LazyClassContext

object Helpers {
    fun <T> singletonSet(element: T) = setOf(element)

    /** What fqName adds after prefix: a.b and a.b.c give c; a name after itself gives the root. */
    fun tail(prefix: FqName, fqName: FqName) =
        if (prefix.isRoot) fqName else FqName(fqName.asString().removePrefix(prefix.asString()).removePrefix("."))

    /** A context like this one whose qualifiers are followed by the given annotations. */
    fun withAnnotations(context: LazyClassContext, annotations: LazyAnnotations) =
        LazyClassContext(context.components, context.typeParameterResolver, lazy { context.lazyQualifiers.value + annotations })
}
