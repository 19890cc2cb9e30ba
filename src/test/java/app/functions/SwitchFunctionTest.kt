/*
 * Checks SwitchFunction one case number at a time. Each test builds the receiver that case needs
 * from the project's classes, invokes the resulting function, and checks the result or the side
 * effect on the receiver. The shared fixtures are an empty module, a context whose qualifiers are
 * just q, and two annotation sources read from Box: its Java Deprecated and its Marker. Box, Color
 * and Shape exist here to be read by reflection, so their annotations and method sets fix the
 * expected values. Test 9 writes into the global AnnotationTargetMap, and that entry stays for
 * later tests.
 */
package app.functions

import binary.AnnotationArgumentVisitor
import binary.AnnotationLoader
import binary.ClassAnnotationData
import builtins.ClassId
import context.LazyAnnotations
import context.TypeParameterResolver
import descriptorimpl.FunctionImpl
import descriptorimpl.ProtoIndexed
import descriptorimpl.ProtoType
import deserialization.ClassData
import deserialization.ClassDataFinder
import deserialization.ClassDeserializer
import deserialization.ClassFactory
import deserialization.ClassKey
import deserialization.DeserializationComponents
import deserialization.DeserializedPackageFragment
import deserialized.DeserializedClassDescriptor
import descriptors.ModuleDescriptor
import descriptors.SourceElement
import descriptors.TypeParameterDescriptor
import enhancement.FunctionBuilder
import enhancement.QualifierPresets
import entries.IndexedEntry
import javatypes.JavaTypeAttributes
import jvm.AnnotationTargetMap
import jvm.PackageMemberMap
import kotlin.reflect.KTypeProjection
import kotlin.reflect.typeOf
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNotSame
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import lazyjava.ClassMemberIndex
import lazyjava.LazyClassDescriptor
import lazyjava.LazyClassMemberScope
import lazyjava.LazyTypeParameterDescriptor
import lookup.InvokeFunction
import metadata.ClassProto
import metadata.NameResolver
import metadata.TypeTableRef
import naming.FqName
import naming.Name
import reflection.ClassRef
import reflection.MethodRef
import reflection.TypeParamRef
import refinement.TypeRefiner
import resolution.LazyClassContext
import runtime.ReflectAnnotationSource
import runtime.ReflectClassInfo
import search.SearchFragment
import search.SearchView
import sets.ElementSet
import types.BoundsRequest
import types.IdGenerator
import types.KotlinType
import types.LazyTypeRefiner
import types.TypeBoundsResolver
import types.TypeProjection

/**
 * Runtime retention lets reflection see it; each use carries its own text, so test 17 can tell
 * where an annotation sat.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Marker(val text: String)

/**
 * Test 17's loader skips this class, so run's method list holds only the method Marker.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Skipped

/**
 * The Java Deprecated maps to kotlin.Deprecated in tests 11 and 12. Class-level annotations do not
 * appear among test 17's member annotations.
 */
@java.lang.Deprecated
@Marker("old")
class Box<K, V> @Marker("ctor") constructor(@Marker("p") val x: Int) {
    /**
     * The field target and JvmField put the annotation on a plain JVM field without accessors,
     * read under count#I.
     */
    @field:Marker("field")
    @JvmField
    var count = 0

    @Marker("method")
    @Skipped
    fun run(@Marker("arg") a: String) = a
}

/**
 * Test 8 uses this enum's values, its valueOf(String), the static valueOf(Int) below, and its
 * first synthetic method.
 */
enum class Color {
    RED;

    companion object {
        @JvmStatic
        fun valueOf(code: Int) = entries[code]
    }
}

/**
 * Redeclaring Object's methods gives the interface methods with Object's signatures; the two
 * overloads share only the names.
 */
interface Shape {
    override fun equals(other: Any?): Boolean
    override fun hashCode(): Int
    override fun toString(): String
    fun equals(other: String): Boolean
    fun toString(radix: Int): String
}

class SwitchFunctionTest {
    private val module = ModuleDescriptor(emptySet(), emptyList())
    /**
     * Qualifiers start as just q; test 12 expects the owner's annotations to be appended after it.
     */
    private val context = LazyClassContext(module, null, lazyOf(listOf("q")))
    private val deprecated = ReflectAnnotationSource(Box::class.java.getAnnotation(java.lang.Deprecated::class.java))
    private val marker = ReflectAnnotationSource(Box::class.java.getAnnotation(Marker::class.java))

    private fun id(packageName: String, name: String) = ClassId(FqName(packageName), FqName(name))
    /**
     * Classes in package kotlin with invariant arguments, not nullable: type("Array", type("Any"))
     * is Array<Any>.
     */
    private fun type(name: String, vararg arguments: KotlinType) =
        KotlinType(id("kotlin", name), arguments.map(::TypeProjection), false)
    /**
     * String table [B], version table [1.3.0], metadata version 2.2.0, and the Deprecated source.
     */
    private fun classData(nested: List<Int>, types: List<KotlinType>) =
        ClassData(NameResolver(listOf("B")), ClassProto(types, listOf("1.3.0"), nested), KotlinVersion(2, 2, 0), deprecated)

    @Test
    fun `0 finds a type by its id`() {
        // Id 1 is the second table entry, B.
        assertEquals(type("B"), SwitchFunction(0, ClassResolver(TypeTableRef(listOf(type("A"), type("B"))))).invoke(1))
    }

    @Test
    fun `1 pairs an entry with its index, and no entry gives null`() {
        // Even numbers give an entry, odd ones give null.
        val function = SwitchFunction(1, InvokeFunction { if (it % 2 == 0) IndexedEntry(it) else null })
        // The result pairs the index with the entry: 2 gives 2 and the entry holding 2.
        val (index, entry) = function(2) as Pair<*, *>
        assertEquals(2 to 2, index to (entry as IndexedEntry).value)
        // When the delegate gives null, the case gives null rather than a pair.
        assertNull(function(3))
    }

    @Test
    fun `2 keeps the first search view, searches and focuses only when asked`() {
        val fragment = SearchFragment(listOf("apple", "banana"), autoFocus = true)
        val first = SearchView("AN")
        SwitchFunction(2, fragment).invoke(first)
        // AN matches banana when case is ignored; apple contains no an.
        assertEquals(listOf("banana"), fragment.results)
        // With autoFocus true, the view is opened and focused.
        assertTrue(first.isOpen && first.hasFocus)
        val second = SearchView("app")
        SwitchFunction(2, fragment).invoke(second)
        assertSame(first, fragment.searchViewHolder!!.searchView)
        // The first view is kept. Since app would match apple, the unchanged result shows that the
        // second view's query is not used.
        assertEquals(listOf("banana"), fragment.results)
        val view = SearchView("")
        SwitchFunction(2, SearchFragment(listOf("apple"), autoFocus = false)).invoke(view)
        // With autoFocus false, the view stays closed and unfocused.
        assertFalse(view.isOpen || view.hasFocus)
    }

    @Test
    fun `3 renders an element, and the collection itself by name`() {
        val collection = listOf(5)
        assertEquals("5", SwitchFunction(3, collection).invoke(5))
        // As in the standard collection toString, the collection itself renders as (this
        // Collection) instead of being rendered again.
        assertEquals("(this Collection)", SwitchFunction(3, collection).invoke(collection))
    }

    @Test
    fun `4 collects a string`() {
        val list = ArrayList<String>()
        SwitchFunction(4, list).invoke("a")
        assertEquals(listOf("a"), list)
    }

    @Test
    fun `5 renders a projection by its variance`() {
        val render = SwitchFunction(5, Unit)
        // STAR gives *, covariant adds out, contravariant adds in, and invariant shows the type
        // alone, using Java class names such as java.lang.Integer.
        assertEquals("*", render(KTypeProjection.STAR))
        assertEquals("out java.lang.String", render(KTypeProjection.covariant(typeOf<String>())))
        assertEquals("in java.util.List<java.lang.Integer>", render(KTypeProjection.contravariant(typeOf<List<Int>>())))
        assertEquals("java.lang.String", render(KTypeProjection.invariant(typeOf<String>())))
    }

    @Test
    fun `6 compares classes`() {
        assertEquals(true, SwitchFunction(6, String::class).invoke(String::class))
        assertEquals(false, SwitchFunction(6, String::class).invoke(Int::class))
    }

    @Test
    fun `7 builds Array of Any in a module`() {
        // Array<Any> built by the module's builtIns, with the module passed as the argument.
        assertEquals(type("Array", type("Any")), SwitchFunction(7, module.getBuiltIns()).invoke(module))
    }

    @Test
    fun `8 drops synthetic methods and an enum's values and valueOf`() {
        val enumMethods = SwitchFunction(8, ClassRef(Color::class.java))
        val synthetic = Color::class.java.declaredMethods.first { it.isSynthetic }
        // values and valueOf(String) are dropped as the enum's own methods, and so is the
        // synthetic method; the JvmStatic valueOf(Int) is kept.
        assertEquals(
            listOf(false, false, true, false),
            listOf(
                Color::class.java.getMethod("values"),
                Color::class.java.getMethod("valueOf", String::class.java),
                Color::class.java.getMethod("valueOf", Int::class.java),
                synthetic,
            ).map(enumMethods),
        )
        // On String, which is not an enum, valueOf(int) stays.
        assertEquals(true, SwitchFunction(8, ClassRef(String::class.java)).invoke(String::class.java.getMethod("valueOf", Int::class.java)))
    }

    @Test
    fun `9 looks a function's signature up in the annotation target map`() {
        // run()V is name plus descriptor, as JvmNames.methodSignature builds it; this entry in the
        // global map outlives the test.
        AnnotationTargetMap.map["run()V"] = AnnotationTarget.FUNCTION
        val found = FunctionImpl(Name("run"), "()V", emptyList())
        val missing = FunctionImpl(Name("run"), "(I)V", emptyList())
        assertEquals(true, SwitchFunction(9, found).invoke(found))
        // The descriptor (I)V gives run(I)V, which the map lacks.
        assertEquals(false, SwitchFunction(9, missing).invoke(missing))
    }

    @Test
    fun `10 takes the members of the name itself, else of its parent`() {
        val members = SwitchFunction(10, PackageMemberMap(mapOf(FqName("a") to "Y", FqName("a.b") to "X")))
        // a.b.c falls back to its parent a.b and gives X, a.b matches directly, and c.d's parent c
        // is absent, so it gives null.
        assertEquals(listOf("X", "X", null), listOf("a.b.c", "a.b", "c.d").map { members(FqName(it)) })
    }

    @Test
    fun `11 maps Java annotations to Kotlin ones, others by mode`() {
        // Mode false: Java Deprecated maps to kotlin.Deprecated, and Marker, having no mapping, is
        // dropped.
        assertEquals(listOf(id("kotlin", "Deprecated")), LazyAnnotations(context, listOf(deprecated, marker), false).toList())
        // Mode true: Marker keeps its own id in package app.functions.
        assertEquals(id("app.functions", "Marker"), SwitchFunction(11, LazyAnnotations(context, emptyList(), true)).invoke(marker))
    }

    @Test
    fun `12 resolves a type parameter of the owner at its shifted index`() {
        val owner = LazyClassDescriptor(context, ClassRef(Box::class.java), LazyAnnotations(context, listOf(deprecated), false), null)
        val resolver = TypeParameterResolver(context, owner, 2)
        val v = SwitchFunction(12, resolver).invoke(TypeParamRef(Box::class.java.typeParameters[1])) as LazyTypeParameterDescriptor
        // V is Box's parameter at position 1; shifted by the offset 2, its index is 3.
        assertEquals(3, v.index)
        assertSame(owner, v.containingDeclaration)
        assertSame(resolver, v.context.typeParameterResolver)
        // The owner's mapped annotations follow the context's own q.
        assertEquals(listOf("q", id("kotlin", "Deprecated")), v.context.lazyQualifiers.value)
        // Pair's parameter is not one of Box's, so nothing resolves.
        assertNull(SwitchFunction(12, resolver).invoke(TypeParamRef(Pair::class.java.typeParameters[0])))
    }

    @Test
    fun `13 drops interface copies of Object members and what the filter refuses`() {
        val index = SwitchFunction(13, ClassMemberIndex { true })
        fun kept(owner: Class<*>, name: String, vararg parameters: Class<*>) = index(MethodRef(owner.getMethod(name, *parameters)))
        // Shape's equals(Any), hashCode and toString copy Object's signatures and are dropped. The
        // overloads, and String's equals declared by a class, are kept.
        assertEquals(
            listOf(false, false, false, true, true, true),
            listOf(
                kept(Shape::class.java, "equals", Any::class.java),
                kept(Shape::class.java, "hashCode"),
                kept(Shape::class.java, "toString"),
                kept(Shape::class.java, "equals", String::class.java),
                kept(Shape::class.java, "toString", Int::class.java),
                kept(String::class.java, "equals", Any::class.java),
            ),
        )
        // A filter that refuses drops even an ordinary method.
        assertEquals(false, SwitchFunction(13, ClassMemberIndex { false }).invoke(MethodRef(String::class.java.getMethod("length"))))
    }

    @Test
    fun `14 makes a member scope whose main scope is the class's`() {
        // The additional supertype A makes skipRefinement true.
        val owner = LazyClassDescriptor(context, ClassRef(Box::class.java), LazyAnnotations(context, emptyList(), false), type("A"))
        val scope = SwitchFunction(14, owner).invoke(TypeRefiner(emptyMap())) as LazyClassMemberScope
        assertSame(owner, scope.owner)
        // The new scope is separate from the class's parentScope but names it as its main scope.
        assertSame(owner.parentScope, scope.mainScope)
        assertNotSame(owner.parentScope, scope)
        assertTrue(scope.skipRefinement)
    }

    @Test
    fun `15 declares Spliterator with the default qualifiers twice`() {
        val builder = FunctionBuilder()
        SwitchFunction(15, Unit).invoke(builder)
        // One declaration: the slash-separated internal name with two default qualifiers.
        assertEquals(listOf("java/util/Spliterator" to List(2) { QualifierPresets.defaultQualifiers }), builder.declaredTypes)
    }

    @Test
    fun `16 gives the type of one value parameter`() {
        val function = FunctionImpl(Name("f"), "(ILjava/lang/String;)V", listOf(ProtoType(type("Int")), ProtoType(type("String"))))
        // Index 1 selects the second parameter, String.
        assertEquals(type("String"), SwitchFunction(16, ProtoIndexed(1)).invoke(function))
        // With only two parameters, index 5 is out of range and throws.
        assertFailsWith<IndexOutOfBoundsException> { SwitchFunction(16, ProtoIndexed(5)).invoke(function) }
    }

    @Test
    fun `17 loads each member's annotations under its signature, skipping what the loader skips`() {
        val loader = AnnotationLoader(setOf(id("app.functions", "Skipped")))
        val data = SwitchFunction(17, loader).invoke(ReflectClassInfo(Box::class.java)) as ClassAnnotationData
        // Each member's visitors reduced to their text argument.
        val texts = data.memberAnnotations.mapValues { (_, annotations) ->
            (annotations as List<*>).map { (it as AnnotationArgumentVisitor).arguments[Name("text")] }
        }
        // run keeps only method, since Skipped is skipped. Parameter keys add @ and the index, the
        // constructor appears as <init>, and the field as name#descriptor. Class-level annotations
        // get no entry.
        assertEquals<Map<*, *>>(
            mapOf(
                "run(Ljava/lang/String;)Ljava/lang/String;" to listOf("method"),
                "run(Ljava/lang/String;)Ljava/lang/String;@0" to listOf("arg"),
                "<init>(I)V" to listOf("ctor"),
                "<init>(I)V@0" to listOf("p"),
                "count#I" to listOf("field"),
            ),
            texts,
        )
    }

    @Test
    fun `18 adds to an element set in order`() {
        val set = ElementSet()
        SwitchFunction(18, set).invoke("a")
        SwitchFunction(18, set).invoke("b")
        // Elements keep their insertion order.
        assertEquals(listOf<Any>("a", "b"), set.elements.toList())
    }

    @Test
    fun `19 finds a class type across module dependencies`() {
        val dependent = ModuleDescriptor(emptySet(), listOf(ModuleDescriptor(setOf(id("lib", "Widget")), emptyList())))
        // Widget is declared only by the dependency, which the search includes.
        assertEquals(KotlinType(id("lib", "Widget"), emptyList(), false), SwitchFunction(19, id("lib", "Widget")).invoke(dependent))
        // Gadget is in neither module, so check throws IllegalStateException.
        assertFailsWith<IllegalStateException> { SwitchFunction(19, id("lib", "Gadget")).invoke(dependent) }
    }

    @Test
    fun `20 gives its fixed type`() {
        val fixed = type("A")
        // The same instance comes back whatever the argument.
        assertSame(fixed, SwitchFunction(20, fixed).invoke(module))
    }

    @Test
    fun `21 finds and initializes a package with classes`() {
        val data = classData(emptyList(), emptyList())
        val finder = ClassDataFinder(mapOf(id("p", "A") to data, id("p", "A.B") to data, id("p", "C") to data))
        val provider = DeserializationComponents(finder, emptyList()).packageFragmentProvider
        // The fragment comes back initialized; otherwise memberScope would throw on its lateinit
        // components.
        val fragment = SwitchFunction(21, provider).invoke(FqName("p")) as DeserializedPackageFragment
        // Nested A.B is excluded; only top-level A and C are listed.
        assertEquals(listOf(Name("A"), Name("C")), fragment.memberScope().classNames())
        // Package q has no classes, so there is no fragment.
        assertNull(SwitchFunction(21, provider).invoke(FqName("q")))
    }

    @Test
    fun `22 deserializes a class through factories, its package and its outer class`() {
        // The outer's nested list [0] names B from the string table, so A.B is listed as a nested
        // class of A.
        val outer = classData(listOf(0), listOf(type("Outer")))
        val inner = classData(emptyList(), listOf(type("Inner")))
        val finder = ClassDataFinder(mapOf(id("p", "A") to outer, id("p", "A.B") to inner))
        val cloneable = id("kotlin", "Cloneable")
        val made = Any()
        val factory = ClassFactory { if (it == cloneable) made else null }
        // A factory's result wins, even for the excluded Cloneable.
        assertSame(made, SwitchFunction(22, ClassDeserializer(DeserializationComponents(finder, listOf(factory)))).invoke(ClassKey(cloneable, inner)))
        val deserialize = SwitchFunction(22, ClassDeserializer(DeserializationComponents(finder, emptyList())))
        // Without a factory, Cloneable gives null despite its data.
        assertNull(deserialize(ClassKey(cloneable, inner)))
        // Null data makes the finder supply it.
        val top = deserialize(ClassKey(id("p", "A"), null)) as DeserializedClassDescriptor
        // A top-level class's context sits in its package's fragment.
        assertEquals(FqName("p"), (top.context.containingDeclaration as DeserializedPackageFragment).fqName)
        // Parsed from the version table's 1.3.0 entry.
        assertEquals(listOf(KotlinVersion(1, 3, 0)), top.context.versionRequirements)
        val nested = deserialize(ClassKey(id("p", "A.B"), null)) as DeserializedClassDescriptor
        assertSame(inner.classProto, nested.proto)
        // Id 0 answers with Outer, not Inner: the nested class's type table is its outer's.
        assertEquals(type("Outer"), nested.context.typeTable.findTypeById(0))
        // These are an unknown top-level class, a package without classes, a name missing from the
        // outer's nested list, and a missing outer. Each gives null even though data is passed.
        for (unlisted in listOf(id("p", "Z"), id("q", "Z"), id("p", "A.Z"), id("q", "Z.B"))) {
            assertNull(deserialize(ClassKey(unlisted, inner)), unlisted.toString())
        }
        // No data and no finder entry also gives null.
        assertNull(deserialize(ClassKey(id("p", "Y"), null)))
    }

    @Test
    fun `23 gives a package's container source or NO_SOURCE`() {
        assertSame(marker, SwitchFunction(23, DeserializedPackageFragment(FqName("p"), marker)).invoke(id("p", "A")))
        // A fragment without a container source gives NO_SOURCE.
        assertSame(SourceElement.NO_SOURCE, SwitchFunction(23, DeserializedPackageFragment(FqName("p"))).invoke(id("p", "A")))
    }

    @Test
    fun `24 refines a type computed once`() {
        var computed = 0
        val lazyType = LazyTypeRefiner { computed++; type("A") }
        // The refiner maps A to B.
        assertEquals(type("B"), SwitchFunction(24, lazyType).invoke(TypeRefiner(mapOf(id("kotlin", "A") to type("B")))))
        assertEquals(type("A"), SwitchFunction(24, lazyType).invoke(TypeRefiner(emptyMap())))
        // Both refinements share one computation of the lazy type.
        assertEquals(1, computed)
    }

    @Test
    fun `25 erases a type parameter to its first bound, ending at itself`() {
        val erase = SwitchFunction(25, TypeBoundsResolver(module.getBuiltIns()))
        fun erased(parameter: TypeParameterDescriptor) = erase(BoundsRequest(parameter, JavaTypeAttributes()))
        // T's bound refers to T itself.
        val t = TypeParameterDescriptor(Name("T")).apply { upperBounds = listOf(type("Comparable", defaultType)) }
        val u = TypeParameterDescriptor(Name("U")).apply { upperBounds = listOf(type("Number")) }
        val v = TypeParameterDescriptor(Name("V")).apply { upperBounds = listOf(type("List", u.defaultType)) }
        val w = TypeParameterDescriptor(Name("W")).apply { upperBounds = listOf(type("List", v.defaultType)) }
        val nullableAny = type("Any").copy(isMarkedNullable = true)
        // The self-reference erases to nullable Any rather than recursing.
        assertEquals(type("Comparable", nullableAny), erased(t))
        // W erases through V and U, so List<V> becomes List<List<Number>>.
        assertEquals(type("List", type("List", type("Number"))), erased(w))
        // A parameter without bounds falls back to nullable Any.
        assertEquals(nullableAny, erased(TypeParameterDescriptor(Name("X"))))
    }

    @Test
    fun `26 gives the next id`() {
        val next = SwitchFunction(26, IdGenerator())
        // Ids count up from 0, one per call.
        assertEquals(listOf(0, 1, 2), List(3) { next("") })
    }

    @Test
    fun `any other case calls its captured function`() {
        // A case number outside the listed ones invokes its captured lambda.
        assertEquals("x", SwitchFunction(99, { "x" }).invoke(null))
    }
}
