/*
 * ClassDataFinder maps class ids to their ClassData. DeserializationComponents bundles the finder
 * with the class factories, creates contexts and owns one PackageProvider. ClassDeserializer wraps
 * an id and its optional data in a ClassKey and passes it to SwitchFunction case 22. Package
 * fragments read the finder through the components they are initialized with, and a context can
 * point to a parent context.
 */
package deserialization

import app.functions.SwitchFunction
import builtins.ClassId
import deserialized.ClassDataScope
import descriptors.SourceElement
import metadata.ClassProto
import metadata.NameResolver
import metadata.TypeTableRef
import naming.FqName

class ClassData(
    val nameResolver: NameResolver,
    val classProto: ClassProto,
    val metadataVersion: KotlinVersion,
    val sourceElement: SourceElement,
)

class ClassDataFinder(val classes: Map<ClassId, ClassData>) {
    val classIds get() = classes.keys

    fun findClassData(classId: ClassId) = classes[classId]
}

/** Handed in by the caller; a factory's class takes precedence over deserialization. */
fun interface ClassFactory {
    fun createClass(classId: ClassId): Any?
}

class DeserializationContext(
    val containingDeclaration: Any,
    val nameResolver: NameResolver,
    val typeTable: TypeTableRef,
    val versionRequirements: List<KotlinVersion>,
    val metadataVersion: KotlinVersion,
    val parent: DeserializationContext?,
)

class DeserializationComponents(val classDataFinder: ClassDataFinder, val classFactories: List<ClassFactory>) {
    /**
     * Constructor properties are assigned before this initializer runs, so the provider already
     * sees the finder and the factories.
     */
    val packageFragmentProvider = PackageProvider(this)

    fun createContext(
        containingDeclaration: Any,
        nameResolver: NameResolver,
        typeTable: TypeTableRef,
        versionRequirements: List<KotlinVersion>,
        metadataVersion: KotlinVersion,
        parent: DeserializationContext?,
    ) = DeserializationContext(containingDeclaration, nameResolver, typeTable, versionRequirements, metadataVersion, parent)
}

/**
 * Data-class equality compares classId and classData; ClassData is a plain class, so that part
 * compares by identity.
 */
data class ClassKey(val classId: ClassId, val classData: ClassData?)

class ClassDeserializer(val components: DeserializationComponents) {
    fun deserializeClass(classId: ClassId, classData: ClassData?) =
        SwitchFunction(22, this).invoke(ClassKey(classId, classData))

    companion object {
        // Per case 22's test, Cloneable comes back null unless a factory makes it.
        val excludedClassIds = setOf(ClassId(FqName("kotlin"), FqName("Cloneable")))
    }
}

class DeserializedPackageFragment(val fqName: FqName, val containerSource: SourceElement? = null) {
    /**
     * Unset until initialize runs; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var components: DeserializationComponents

    /**
     * Must run before memberScope. Example: with finder entries p.A, p.A.B and p.C, memberScope
     * then lists A and C, because p.A.B has an outer class and is left out.
     */
    fun initialize(components: DeserializationComponents) {
        this.components = components
    }

    /** The short names of the top-level classes that the finder holds in this package. */
    fun memberScope() = ClassDataScope(
        components.classDataFinder.classIds
            .filter { it.packageFqName == fqName && it.outerClassId() == null }
            .map { it.shortClassName }
    )
}

/**
 * Each findPackage call creates a fresh fragment that still needs initialize. One nested class
 * alone is enough for its package to be found.
 */
class PackageProvider(val components: DeserializationComponents) {
    /** A new fragment when the finder holds a class of the package, else null. */
    fun findPackage(fqName: FqName) =
        if (components.classDataFinder.classIds.any { it.packageFqName == fqName }) DeserializedPackageFragment(fqName) else null
}
