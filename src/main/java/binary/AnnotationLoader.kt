/*
 * Records the annotations of compiled members, keyed by JVM signature. MemberVisitor hands out one
 * MethodVisitor per method. For each parameter annotation, the loader supplies an
 * AnnotationArgumentVisitor that collects arguments through visit and joins the shared list only
 * on visitEnd. ClassAnnotationData carries the filled maps out.
 */
package binary

import builtins.ClassId
import descriptors.SourceElement
import jvm.JvmNames
import naming.Name

interface KotlinClassInfo

/** Gathers one annotation's arguments, then adds itself to its result list. */
class AnnotationArgumentVisitor(val classId: ClassId, private val result: MutableList<Any?>) {
    /**
     * Insertion-ordered, so arguments keep their visit order; a repeated name overwrites its
     * earlier value.
     */
    val arguments = LinkedHashMap<Name, Any?>()

    fun visit(name: Name, value: Any?) {
        arguments[name] = value
    }

    fun visitEnd() {
        result.add(this)
    }
}

class AnnotationLoader(val skipped: Set<ClassId>) {
    /** Null for a skipped class: its arguments are not read. */
    fun loadAnnotation(classId: ClassId, source: SourceElement, result: MutableList<Any?>) =
        if (classId in skipped) null else AnnotationArgumentVisitor(classId, result)
}

class ClassAnnotationData(
    val memberAnnotations: Map<Any?, Any?>,
    val propertyConstants: Map<Any?, Any?>,
    val annotationDefaults: Map<Any?, Any?>,
)

/** Stores the annotations of each member under its JVM signature. */
class MemberVisitor(
    val loader: AnnotationLoader,
    val memberAnnotations: MutableMap<Any?, Any?>,
    val propertyConstants: MutableMap<Any?, Any?>,
) {
    fun visitMethod(name: Name, desc: String) = MethodVisitor(JvmNames.methodSignature(name, desc))

    inner class MethodVisitor(private val signature: String) {
        val owner get() = this@MemberVisitor
        val annotations = ArrayList<Any?>()

        fun visitParameterAnnotation(index: Int, classId: ClassId, source: SourceElement): AnnotationArgumentVisitor? {
            val key = JvmNames.parameterSignature(signature, index)
            // An existing list for this key is reused, so several annotations on one parameter end
            // up in one list.
            @Suppress("UNCHECKED_CAST")
            val list = memberAnnotations[key] as MutableList<Any?>? ?: ArrayList()
            // The list is stored only when the loader returns a visitor, so a skipped annotation
            // leaves no empty entry; the key looks like
            // run(Ljava/lang/String;)Ljava/lang/String;@0.
            return loader.loadAnnotation(classId, source, list)?.also { memberAnnotations[key] = list }
        }

        fun visitEnd() {
            // An empty list is never stored, so a method without annotations gets no key.
            if (annotations.isNotEmpty()) {
                memberAnnotations[signature] = annotations
            }
        }
    }
}
