/*
 * Module, optional type-parameter resolver and lazily computed qualifiers, passed together to lazy
 * Java descriptors.
 */
package resolution

import context.TypeParameterResolver
import descriptors.ModuleDescriptor

class LazyClassContext(
    val components: ModuleDescriptor,
    val typeParameterResolver: TypeParameterResolver?,
    val lazyQualifiers: Lazy<List<Any?>>,
)
