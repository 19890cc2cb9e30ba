/*
 * Reflection adapters: an annotation instance serves both as Java annotation and as source, with
 * its class id taken from its annotation class.
 */
package runtime

import binary.KotlinClassInfo
import descriptors.SourceElement
import javamodel.JavaAnnotation
import reflection.DescUtil

class ReflectAnnotationSource(val annotation: Annotation) : JavaAnnotation, SourceElement {
    override val classId get() = DescUtil.classId(annotation.annotationClass.java)
}

class ReflectClassInfo(val klass: Class<*>) : KotlinClassInfo
