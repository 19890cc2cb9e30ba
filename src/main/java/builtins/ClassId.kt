package builtins

import descriptors.ModuleDescriptor
import naming.FqName
import types.KotlinType
import types.TypeProjection

/** A class by its package and its name inside the package, Outer.Inner for a nested class. */
data class ClassId(val packageFqName: FqName, val relativeClassName: FqName) {
    val shortClassName get() = relativeClassName.shortName()

    /** Null for a top-level class, else the id of the enclosing class. */
    fun outerClassId() = relativeClassName.parent().takeIf { !it.isRoot }?.let { ClassId(packageFqName, it) }
}

class KotlinBuiltIns(val module: ModuleDescriptor) {
    fun getAnyType() = KotlinType(ClassId(FqName("kotlin"), FqName("Any")), emptyList(), false)

    fun getArrayType(type: KotlinType) =
        KotlinType(ClassId(FqName("kotlin"), FqName("Array")), listOf(TypeProjection(type)), false)

    /** The class's type when the module or one of its dependencies declares it. */
    fun findClassAcrossModuleDependencies(classId: ClassId): KotlinType {
        check((listOf(module) + module.dependencies).any { classId in it.classIds }) { "Class not found: $classId" }
        return KotlinType(classId, emptyList(), false)
    }
}
