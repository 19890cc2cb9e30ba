/*
 * Dispatches on caseId to one of many unrelated one-argument behaviours, each reading its state
 * from captured cast to the type that branch expects. The pairing of case number and captured
 * object is fixed at construction, so a mismatched pair fails with ClassCastException only when
 * invoke runs. The branches cover id lookups, search view wiring, element and projection
 * formatting, reflection member filters, annotation loading from reflected classes, package and
 * class deserialization, and upper-bound erasure of type parameters. Cases 7, 19 and 20 go through
 * typeInModule, which switches on the same caseId. Any case number not listed invokes captured as
 * a no-argument function.
 */
package app.functions

import binary.AnnotationLoader
import binary.ClassAnnotationData
import binary.KotlinClassInfo
import binary.MemberVisitor

import builtins.ClassId
import builtins.KotlinBuiltIns

import checks.Checks

import classes.ClassMapping

import collections.SetHelpers

import context.LazyAnnotations
import context.TypeParameterResolver

import descriptorimpl.FunctionImpl
import descriptorimpl.ProtoIndexed
import descriptorimpl.ProtoType

import descriptors.CallableMemberDescriptor
import descriptors.ModuleDescriptor
import descriptors.SourceElement
import descriptors.TypeParameterDescriptor

import deserialization.ClassDeserializer
import deserialization.ClassKey
import deserialization.DeserializedPackageFragment
import deserialization.PackageProvider

import deserialized.DeserializedClassDescriptor

import enhancement.FunctionBuilder
import enhancement.QualifierPresets

import entries.IndexedEntry

import erasure.ErasureProjections

import helpers.Helpers

import holders.SearchViewProvider

import java.lang.reflect.Method
import java.util.Arrays

import javamodel.JavaAnnotation
import javamodel.JavaClass
import javamodel.JavaClassifierType

import javatypes.JavaTypeAttributes

import jvm.AnnotationTargetMap
import jvm.JvmNames
import jvm.PackageMemberMap

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KClass

import lazyjava.ClassMemberIndex
import lazyjava.LazyClassDescriptor
import lazyjava.LazyClassMemberScope
import lazyjava.LazyTypeParameterDescriptor

import lookup.InvokeFunction

import mapping.AnnotationMapper

import metadata.TypeTableRef

import naming.ClassIdentifier
import naming.FqName
import naming.Name
import naming.SpecialNames

import processing.ArgumentProcessor

import reflection.ClassRef
import reflection.ClassifierTypeRef
import reflection.DescUtil
import reflection.MethodRef
import reflection.TypeParamRef

import refinement.TypeRefiner

import resolution.LazyClassContext

import runtime.ReflectAnnotationSource
import runtime.ReflectClassInfo

import search.SearchFragment
import search.SearchView

import sets.ElementSet

import typeprojections.KTypeProjection

import types.BoundsRequest
import types.IdGenerator
import types.KotlinType
import types.LazyTypeRefiner
import types.MapSubstitution
import types.ProjectionFactory
import types.TypeBoundsResolver
import types.TypeSubstitution

import typewalk.TypeCollector

/**
 * caseId selects the branch in both invoke and typeInModule and never changes; captured must match
 * the type that branch casts it to, and arg0 must match the type that branch casts its argument
 * to.
 */
class SwitchFunction(
    val caseId: Int,
    val captured: Any,
) : Lambda<Any?>(arity = 1), Function1<Any?, Any?> {

    /**
     * Side-effect branches return Unit, and lookup branches return null when nothing is found, so
     * callers must handle both according to the case they built.
     */
    override fun invoke(arg0: Any?): Any? {
        when (caseId) {
            // Case 0 expects a boxed Int id and forwards it unchanged to the delegate's lookup.
            0 -> return (captured as ClassResolver).delegate.findTypeById(arg0 as Int)
            1 -> {
                val index = arg0 as Int
                // Case 1 returns null when the delegate yields nothing; otherwise it pairs the
                // input with the result, so index 3 gives Pair(3, entry).
                val transformed =
                    (captured as InvokeFunction).delegate(index) as IndexedEntry? ?: return null
                return Pair(index, transformed)
            }
            2 -> {
                val input = arg0 as SearchView
                val fragment = captured as SearchFragment
                // The holder is created only once per fragment, so a later call with a different
                // SearchView keeps the first one.
                if (fragment.searchViewHolder == null) {
                    val holder = SearchViewProvider()
                    holder.searchView = input
                    fragment.searchViewHolder = holder
                }
                // updateSearch runs on every call, whether or not a holder was just created, and
                // always before any focus handling.
                fragment.updateSearch()
                // Focus is requested only when autoFocus is set and a host with a non-null
                // searchView is found; setIconified(false) expands the view before focus is
                // requested.
                if (fragment.autoFocus) {
                    val host = SearchFragment.findHost(fragment)
                    if (host != null) {
                        val searchView = host.searchView
                        if (searchView != null) {
                            searchView.setIconified(false)
                            searchView.requestFocusFromTouch()
                        }
                    }
                }
                return Unit
            }
            // Case 3 compares by identity, so a collection that contains itself renders as the
            // placeholder text instead of calling its own toString again.
            3 -> return if (arg0 === captured) "(this Collection)" else arg0.toString()
            4 -> {
                val element = arg0 as String
                // Case 4 appends each string in call order; duplicates are kept because the target
                // is a list.
                val target = captured as ArrayList<String>
                target.add(element)
                return Unit
            }
            5 -> {
                val input = arg0 as KTypeProjection
                // A null variance marks a star projection and short-circuits to "*" before the
                // type is read.
                val variance = input.variance ?: return "*"
                val type = input.type
                val reference = type as? TypeReference
                var result = reference?.asString(true)
                // Falls back to toString when the type is not a TypeReference or when asString(true)
                // yields null.
                if (reference == null || result == null) {
                    result = type.toString()
                }
                // Ordinal 0 yields the bare type text, 1 prefixes "in ", and 2 prefixes "out ", so
                // a type rendered as T with ordinal 1 becomes "in T".
                return when (variance.ordinal) {
                    0 -> result
                    1 -> "in $result"
                    2 -> "out $result"
                    else -> throw androidx.fragment.app.o_2()
                }
            }
            // Case 6 returns a Boolean from KClass equality with the captured class.
            6 -> return (arg0 as KClass<*>) == (captured as KClass<*>)
            7 -> return this.typeInModule(arg0 as ModuleDescriptor)
            8 -> {
                val method = arg0 as Method
                // Case 8 is a method filter: synthetic methods are rejected, and every other
                // method of a non-enum owner is accepted.
                if (!method.isSynthetic) {
                    val ref = captured as ClassRef
                    if (ref.owner.isEnum) {
                        val methodName = method.name
                        // For enum owners, values() is kept only when it declares parameters, and
                        // valueOf is rejected only for the exact (String) signature;
                        // valueOf(Class, String) and all other methods are accepted.
                        if (methodName == "values") {
                            return method.parameterTypes.isNotEmpty()
                        } else if (methodName != "valueOf" || !Arrays.equals(
                                method.parameterTypes,
                                arrayOf(String::class.java)
                            )
                        ) {
                            return true
                        }
                        return false
                    }
                    return true
                }
                return false
            }
            9 -> {
                arg0 as CallableMemberDescriptor
                // The argument is only type-checked; the answer depends solely on the captured
                // function, mapped by the helper and looked up as a key in
                // AnnotationTargetMap.map.
                return AnnotationTargetMap.map.containsKey(
                    com.facebook.react.devsupport.d_2.h(captured as FunctionImpl)
                )
            }
            10 -> {
                val key = arg0 as FqName
                // Candidates are entries whose key equals the requested name or its direct parent;
                // a root name has no parent, so only an exact match counts. Among the matches, the
                // entry whose Helpers.tail string against the key is shortest wins, and no match
                // yields null.
                val match = (captured as PackageMemberMap)
                    .values
                    .filterKeys { candidate ->
                        key == candidate ||
                            (if (key.isRoot) null else key.parent()) == candidate
                    }
                    .takeIf { it.isNotEmpty() }
                    ?.minByOrNull { Helpers.tail(it.key, key).asString().length }
                return match?.value
            }
            11 -> {
                val annotation = arg0 as JavaAnnotation
                val owner = captured as LazyAnnotations
                // Each annotation is mapped with the owner's context and mode, so every annotation
                // from one owner shares the same settings.
                return AnnotationMapper.mapAnnotation(owner.context, annotation, owner.mode)
            }
            12 -> {
                val target = arg0 as TypeParamRef
                val context = captured as TypeParameterResolver
                // Parameters absent from indices yield null. Found ones are shifted by
                // indexOffset, so index 1 with offset 2 becomes position 3.
                val index = context.indices[target] ?: return null
                val classContext = context.lazyContext
                // The new class context reuses the components and lazy qualifiers of the
                // resolver's context but resolves through this resolver, and it carries the
                // owner's annotations.
                return LazyTypeParameterDescriptor(
                    Helpers.withAnnotations(
                        LazyClassContext(classContext.components, context, classContext.lazyQualifiers),
                        context.owner.annotations
                    ),
                    target,
                    index + context.indexOffset,
                    context.owner,
                )
            }
            13 -> {
                val method = arg0 as MethodRef
                // Case 13 applies memberFilter first; methods declared in classes pass outright,
                // and only interface methods go on to the Object-member check below.
                if ((captured as ClassMemberIndex).memberFilter.invoke(method)) {
                    val clazz = method.method().declaringClass
                    if (!clazz.isInterface) {
                        return true
                    }
                    // Interface methods mirroring java.lang.Object members are skipped.
                    when (method.name().asString()) {
                        "equals" -> {
                            // Only the first parameter is inspected; if it is not a classifier
                            // type naming java.lang.Object, the method falls through and is
                            // accepted.
                            val t = method.params().firstOrNull()?.type as? JavaClassifierType
                            if (t != null) {
                                val classifier = (t as ClassifierTypeRef).classifier
                                if (classifier is JavaClass &&
                                    (classifier as ClassRef).fqName().asString() == "java.lang.Object"
                                ) {
                                    return false
                                }
                            }
                        }
                        "hashCode" -> {
                            // hashCode and toString are rejected only in their no-argument forms;
                            // overloads that take parameters are accepted.
                            if (method.params().isEmpty()) {
                                return false
                            }
                        }
                        "toString" -> {
                            if (method.params().isEmpty()) {
                                return false
                            }
                        }
                    }
                    return true
                }
                return false
            }
            14 -> {
                // The refiner argument is ignored; a new member scope is built each time from the
                // descriptor's own state, with a flag for whether an additional supertype is
                // present.
                arg0 as TypeRefiner
                val source = captured as LazyClassDescriptor
                return LazyClassMemberScope(
                    source.resolverContext,
                    source,
                    source.jClass,
                    source.additionalSupertype != null,
                    source.parentScope
                )
            }
            15 -> {
                val target = arg0 as FunctionBuilder
                // Case 15 declares Spliterator on the builder, passing the same default qualifier
                // preset in both qualifier positions.
                val spliteratorType = "java/util/Spliterator"
                val qualifiers = QualifierPresets.defaultQualifiers
                target.declareType(spliteratorType, qualifiers, qualifiers)
                return Unit
            }
            16 -> {
                val descriptor = arg0 as CallableMemberDescriptor
                // Case 16 reads the type of the value parameter at the captured index; an index
                // beyond the descriptor's parameter count throws.
                val index = (captured as ProtoIndexed).index
                return (descriptor.valueParameters()[index] as ProtoType).type
            }
            17 -> {
                // Case 17 walks the reflected class's declared methods, constructors and fields,
                // builds a descriptor string for each, and feeds its annotations to the visitor,
                // which fills the maps returned at the end.
                val classData = arg0 as KotlinClassInfo
                val loader = captured as AnnotationLoader
                val memberAnnotations = HashMap<Any?, Any?>()
                val propertyConstants = HashMap<Any?, Any?>()
                val annotationDefaults = HashMap<Any?, Any?>()
                val visitor = MemberVisitor(loader, memberAnnotations, propertyConstants)
                val klass = (classData as ReflectClassInfo).klass
                klass.declaredMethods.forEach { method ->
                    val name = Name.identifier(method.name)
                    // The descriptor is "(" followed by each parameter's DescUtil form, then ")"
                    // and the return type's form, so parameter order is kept.
                    val desc = buildString {
                        append('(')
                        method.parameterTypes.forEach { append(DescUtil.desc(it)) }
                        append(')')
                        append(DescUtil.desc(method.returnType))
                    }
                    val mv = visitor.visitMethod(name, desc)
                    method.declaredAnnotations.forEach { ann ->
                        val type = ClassMapping.javaClassOf(ClassMapping.annotationClass(ann))
                        val classId = DescUtil.classId(type)
                        val source = ReflectAnnotationSource(ann)
                        // Method-level annotations are loaded into the method visitor's own list;
                        // their arguments are processed only when the loader returns a non-null
                        // visitor.
                        val av = mv.owner.loader.loadAnnotation(classId, source, mv.annotations)
                        if (av != null) {
                            ArgumentProcessor.processArguments(av, ann, type)
                        }
                    }
                    method.parameterAnnotations.forEachIndexed { index, anns ->
                        anns.forEach { ann ->
                            val type = ClassMapping.javaClassOf(ClassMapping.annotationClass(ann))
                            val classId = DescUtil.classId(type)
                            // Method parameter annotations are keyed by their parameter index,
                            // which lines up with the descriptor because methods add no leading
                            // parameters here.
                            val av = mv.visitParameterAnnotation(index, classId, ReflectAnnotationSource(ann))
                            if (av != null) {
                                ArgumentProcessor.processArguments(av, ann, type)
                            }
                        }
                    }
                    // visitEnd closes this member before the next visitMethod call begins.
                    mv.visitEnd()
                }
                klass.declaredConstructors.forEach { constructor ->
                    val name = SpecialNames.constructorName
                    val desc = buildString {
                        append('(')
                        constructor.parameterTypes.forEach { append(DescUtil.desc(it)) }
                        // Constructors use the special constructor name and always end in ")V",
                        // since a constructor has no declared return type.
                        append(")V")
                    }
                    val mv = visitor.visitMethod(name, desc)
                    constructor.declaredAnnotations.forEach { ann ->
                        val type = ClassMapping.javaClassOf(ClassMapping.annotationClass(ann))
                        val classId = DescUtil.classId(type)
                        val source = ReflectAnnotationSource(ann)
                        val av = mv.owner.loader.loadAnnotation(classId, source, mv.annotations)
                        if (av != null) {
                            ArgumentProcessor.processArguments(av, ann, type)
                        }
                    }
                    val anns = constructor.parameterAnnotations
                    if (anns.isNotEmpty()) {
                        // Annotations only cover the trailing parameters; leading synthetic ones are skipped.
                        val syntheticCount = constructor.parameterTypes.size - anns.size
                        anns.forEachIndexed { index, paramAnns ->
                            paramAnns.forEach { ann ->
                                val type = ClassMapping.javaClassOf(ClassMapping.annotationClass(ann))
                                val classId = DescUtil.classId(type)
                                val av = mv.visitParameterAnnotation(
                                    index + syntheticCount,
                                    classId,
                                    ReflectAnnotationSource(ann)
                                )
                                if (av != null) {
                                    ArgumentProcessor.processArguments(av, ann, type)
                                }
                            }
                        }
                    }
                    mv.visitEnd()
                }
                klass.declaredFields.forEach { field ->
                    val name = Name.identifier(field.name)
                    val desc = DescUtil.desc(field.type)
                    // Fields get no per-member visitor: annotations are collected into a local
                    // list and stored under the field signature key only when the list is
                    // non-empty.
                    val key = JvmNames.fieldSignature(name.asString(), desc)
                    val anns = ArrayList<Any?>()
                    field.declaredAnnotations.forEach { ann ->
                        val type = ClassMapping.javaClassOf(ClassMapping.annotationClass(ann))
                        val classId = DescUtil.classId(type)
                        val source = ReflectAnnotationSource(ann)
                        val av = visitor.loader.loadAnnotation(classId, source, anns)
                        if (av != null) {
                            ArgumentProcessor.processArguments(av, ann, type)
                        }
                    }
                    if (anns.isNotEmpty()) {
                        visitor.memberAnnotations[key] = anns
                    }
                }
                // The result bundles the three maps the visitor was given or created alongside it.
                return ClassAnnotationData(memberAnnotations, propertyConstants, annotationDefaults)
            }
            18 -> {
                (captured as ElementSet).add(arg0!!)
                return Unit
            }
            19 -> return this.typeInModule(arg0 as ModuleDescriptor)
            20 -> return this.typeInModule(arg0 as ModuleDescriptor)
            21 -> {
                val fqName = arg0 as FqName
                val resolver = captured as PackageProvider
                // Case 21 returns null for an unknown package; a found fragment is initialized
                // with the provider's components before it is returned.
                val fragment = resolver.findPackage(fqName) ?: return null
                fragment.initialize(resolver.components)
                return fragment
            }
            22 -> {
                val key = arg0 as ClassKey
                val resolver = captured as ClassDeserializer
                val components = resolver.components
                val classId = key.classId
                // Class factories take precedence over deserialization.
                for (factory in components.classFactories) {
                    val created = factory.createClass(classId)
                    if (created != null) {
                        return created
                    }
                }
                // Excluded ids yield null here even when class data exists for them.
                if (ClassDeserializer.excludedClassIds.contains(classId)) {
                    return null
                }
                // Data attached to the key takes precedence over a finder lookup; if neither has
                // data, the result is null.
                val value = key.classData
                    ?: components.classDataFinder.findClassData(classId)
                    ?: return null
                val nameResolver = value.nameResolver
                val proto = value.classProto
                val metadataVersion = value.metadataVersion
                val sourceElement = value.sourceElement
                val parentId = classId.outerClassId()
                val parentContext = if (parentId == null) {
                    // A top-level class uses the first fragment that is either not deserialized or
                    // lists the short class name; if no fragment qualifies, the result is null.
                    val fragment = Checks.packageFragments(
                        components.packageFragmentProvider,
                        classId.packageFqName,
                    ).firstOrNull {
                        it !is DeserializedPackageFragment ||
                            classId.shortClassName in it.memberScope().classNames()
                    } ?: return null
                    // The context is built from the proto's type table and version requirements
                    // together with this class's name resolver and metadata version.
                    components.createContext(
                        fragment,
                        nameResolver,
                        TypeTableRef(proto.typeTable),
                        JvmNames.versionRequirements(proto.versionRequirementTable),
                        metadataVersion,
                        null,
                    )
                } else {
                    // A nested class deserializes its outer class first through the same resolver,
                    // recursing outward until it reaches a top-level class.
                    val parentDescriptor =
                        resolver.deserializeClass(parentId, null) as? DeserializedClassDescriptor
                            ?: return null
                    // The child is rejected when the parent's scope does not list its name;
                    // otherwise it reuses the parent's context.
                    if (classId.shortClassName !in parentDescriptor.classScope().classNames()) {
                        return null
                    }
                    parentDescriptor.context
                }
                return DeserializedClassDescriptor(parentContext, proto, nameResolver, metadataVersion, sourceElement)
            }
            23 -> {
                arg0 as ClassIdentifier
                // The identifier only gets a type check; the fragment's container source is
                // returned, or NO_SOURCE when it is null.
                return (captured as DeserializedPackageFragment).containerSource ?: SourceElement.NO_SOURCE
            }
            // Case 24 refines with the given refiner and resolves the result immediately.
            24 -> return (captured as LazyTypeRefiner).refine(arg0 as TypeRefiner).resolve()
            25 -> {
                // Case 25 computes the erased upper bound of a type parameter, carrying the set of
                // parameters already visited inside the Java type attributes.
                val request = arg0 as BoundsRequest
                val resolver = captured as TypeBoundsResolver
                val paramDescriptor = request.typeParameter
                val typeUsageFlags = request.attributes
                val javaAttributes = typeUsageFlags as JavaTypeAttributes
                val taggedTypes = javaAttributes.visitedParameters
                val alreadyVisited = taggedTypes != null &&
                    paramDescriptor.original() in taggedTypes
                // A parameter whose original is already in the visited set gets the fallback type,
                // which stops self-referential bounds such as T extends Comparable<T> from
                // recursing forever.
                if (alreadyVisited) {
                    return resolver.fallbackType(typeUsageFlags)
                }

                val defaultType = paramDescriptor.defaultType
                val allParams = LinkedHashSet<TypeParameterDescriptor>()
                // All type parameters reachable from the parameter's default type are gathered in
                // insertion order, skipping through the visited set.
                TypeCollector.collectTypeParameters(
                    defaultType,
                    defaultType,
                    allParams,
                    taggedTypes
                )
                val substitutionMap = allParams.associate { param ->
                    val constructor = param.typeConstructor()
                    val projection = when {
                        // Unvisited parameters are erased recursively, with the current parameter
                        // added to the visited set so deeper calls detect the cycle; visited ones
                        // get a plain projection.
                        taggedTypes == null ||
                            param !in taggedTypes -> {
                            val flags = javaAttributes.copy(
                                visitedParameters = if (taggedTypes != null) {
                                    SetHelpers.combine(taggedTypes, paramDescriptor)
                                } else {
                                    Helpers.singletonSet(paramDescriptor)
                                }
                            )

                            val bounds = resolver.erasedUpperBound(param, flags)
                            ErasureProjections.computeProjection(
                                param,
                                typeUsageFlags,
                                resolver,
                                bounds,
                            )
                        }
                        else -> ProjectionFactory.createProjection(param, typeUsageFlags)
                    }
                    constructor to projection
                }

                val substitutor = TypeSubstitution.create(MapSubstitution(substitutionMap, false))
                val allBounds = resolver.substituteBounds(
                    substitutor,
                    paramDescriptor.upperBounds,
                    typeUsageFlags
                )

                // A non-empty result must hold exactly one bound, or require throws
                // IllegalArgumentException; an empty result falls back to fallbackType.
                return when {
                    allBounds.elements.isNotEmpty() -> {
                        val bounds = allBounds.elements
                        require(bounds.count == 1) {
                            "Should only be one computed upper bound if no need to intersect all bounds"
                        }
                        allBounds.first() as KotlinType
                    }
                    else -> resolver.fallbackType(typeUsageFlags)
                }
            }
            26 -> {
                arg0 as String
                val input = captured as IdGenerator
                // The string argument is ignored; each call returns the counter's current value
                // and then increments it, giving 0, 1, 2 on successive calls.
                return input.counter.getAndIncrement()
            }
            else -> {
                // Any other case ignores the argument and returns whatever captured produces when
                // called with no arguments.
                return (captured as Function0<*>).invoke()
            }
        }
    }

    /**
     * Cases 7, 19 and 20 of invoke land here with the module argument, and the switch on caseId
     * chooses how that module is used.
     */
    fun typeInModule(module: ModuleDescriptor): KotlinType {
        when (caseId) {
            // Case 7 builds an array type through the module's built-ins, with an element type
            // taken from the captured built-ins' Any type.
            7 -> return module.getBuiltIns().getArrayType(
                (captured as KotlinBuiltIns).getAnyType()
            )

            // Case 19 resolves the captured class id through the module's built-ins across its
            // dependencies.
            19 -> return module.getBuiltIns().findClassAcrossModuleDependencies(captured as ClassId)

            // Case 20 and every other case ignore the module and return the captured type
            // unchanged.
            20 -> return captured as KotlinType

            else -> return captured as KotlinType
        }
    }
}
