/*
 * Builds small inputs from the model classes and hands each to SwitchFunction under case numbers
 * 5, 10, 17, 22 and 25. Each result is printed with its case number in front. The deserialization
 * block sets up an outer class and a nested class that share one string table. The erasure block
 * builds a bound that refers back to its own parameter.
 */
package app

import app.functions.SwitchFunction
import binary.AnnotationArgumentVisitor
import binary.AnnotationLoader
import binary.ClassAnnotationData
import builtins.ClassId
import deserialization.ClassData
import deserialization.ClassDataFinder
import deserialization.ClassDeserializer
import deserialization.DeserializationComponents
import deserialized.DeserializedClassDescriptor
import descriptors.ModuleDescriptor
import descriptors.SourceElement
import descriptors.TypeParameterDescriptor
import javatypes.JavaTypeAttributes
import jvm.PackageMemberMap
import kotlin.reflect.KTypeProjection
import kotlin.reflect.typeOf
import metadata.ClassProto
import metadata.NameResolver
import naming.FqName
import naming.Name
import runtime.ReflectClassInfo
import types.KotlinType
import types.TypeBoundsResolver
import types.TypeProjection

/**
 * Its one method carries Deprecated, which gives case 17 a member annotation to list under the
 * method's JVM signature.
 */
class Greeter {
    @Deprecated("Use hello")
    fun hi(name: String) = "hi $name"
}

/** Runs a few cases of SwitchFunction through the project's own classes and prints their results. */
fun main() {
    println("5: " + SwitchFunction(5, Unit).invoke(KTypeProjection.contravariant(typeOf<List<Int>>())))

    // a.b.c is absent from the map, so the lookup falls back to its parent a.b and prints X; the
    // entry for a is not used.
    val members = PackageMemberMap(mapOf(FqName("a.b") to "X", FqName("a") to "Y"))
    println("10: a.b.c -> " + SwitchFunction(10, members).invoke(FqName("a.b.c")))

    val data = SwitchFunction(17, AnnotationLoader(emptySet())).invoke(ReflectClassInfo(Greeter::class.java))
    (data as ClassAnnotationData).memberAnnotations.forEach { (signature, annotations) ->
        (annotations as List<*>).forEach {
            val visitor = it as AnnotationArgumentVisitor
            println("17: $signature ${visitor.classId.relativeClassName.asString()} ${visitor.arguments.keys.map(Name::asString)}")
        }
    }

    val outer = ClassId(FqName("demo"), FqName("Outer"))
    val inner = ClassId(FqName("demo"), FqName("Outer.Inner"))
    // Index 0 of this table is Inner, and the outer class's nested list refers to that index.
    val names = NameResolver(listOf("Inner"))
    fun classData(nested: List<Int>) =
        ClassData(names, ClassProto(emptyList(), listOf("1.3.0"), nested), KotlinVersion(2, 2, 0), SourceElement.NO_SOURCE)
    val components = DeserializationComponents(ClassDataFinder(mapOf(outer to classData(listOf(0)), inner to classData(emptyList()))), emptyList())
    // Null class data leaves the lookup to the finder, which holds an entry for inner, so the cast
    // holds.
    val descriptor = ClassDeserializer(components).deserializeClass(inner, null) as DeserializedClassDescriptor
    println("22: demo.Outer.Inner, its context's versions ${descriptor.context.versionRequirements}")

    val t = TypeParameterDescriptor(Name("T"))
    val comparable = ClassId(FqName("kotlin"), FqName("Comparable"))
    // This sets up T : Comparable<T>; per case 25's test, it erases to Comparable<Any?>, with the
    // self-reference becoming nullable Any.
    t.upperBounds = listOf(KotlinType(comparable, listOf(TypeProjection(t.defaultType)), false))
    val erased = TypeBoundsResolver(ModuleDescriptor(emptySet(), emptyList()).getBuiltIns()).erasedUpperBound(t, JavaTypeAttributes())
    println("25: T : Comparable<T> erases to $erased")
}
