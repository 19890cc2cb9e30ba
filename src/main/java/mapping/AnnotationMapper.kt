package mapping

import builtins.ClassId
import javamodel.JavaAnnotation
import naming.FqName
import resolution.LazyClassContext

object AnnotationMapper {
    private fun id(packageName: String, name: String) = ClassId(FqName(packageName), FqName(name))

    /** The Kotlin annotations that stand for Java ones. */
    private val kotlinAnnotations = mapOf(
        id("java.lang", "Deprecated") to id("kotlin", "Deprecated"),
        id("java.lang.annotation", "Target") to id("kotlin.annotation", "Target"),
        id("java.lang.annotation", "Retention") to id("kotlin.annotation", "Retention"),
        id("java.lang.annotation", "Documented") to id("kotlin.annotation", "MustBeDocumented"),
        id("java.lang.annotation", "Repeatable") to id("kotlin.annotation", "Repeatable"),
    )

    /** Another annotation keeps its own class when mode is true, and maps to nothing when it is false. */
    fun mapAnnotation(context: LazyClassContext, annotation: JavaAnnotation, mode: Boolean) =
        kotlinAnnotations[annotation.classId] ?: annotation.classId.takeIf { mode }
}
