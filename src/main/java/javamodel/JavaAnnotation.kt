/*
 * Java model types; an annotation is known only by its class id.
 */
package javamodel

import builtins.ClassId

interface JavaAnnotation {
    val classId: ClassId
}

interface JavaClass

interface JavaClassifierType
