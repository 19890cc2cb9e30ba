package processing

import binary.AnnotationArgumentVisitor
import naming.Name

object ArgumentProcessor {
    /** Visits each element of the annotation, as its type declares them, with its value. */
    fun processArguments(visitor: AnnotationArgumentVisitor, annotation: Annotation, type: Class<*>) {
        type.declaredMethods.forEach { visitor.visit(Name.identifier(it.name), it.invoke(annotation)) }
        visitor.visitEnd()
    }
}
