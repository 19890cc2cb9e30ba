package reflection

import builtins.ClassId
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import javamodel.JavaClass
import javamodel.JavaClassifierType
import naming.FqName
import naming.Name

/** A Java class, read by reflection. */
data class ClassRef(val owner: Class<*>) : JavaClass {
    fun fqName() = FqName(owner.name.replace('$', '.'))
}

class ClassifierTypeRef(val type: Type) : JavaClassifierType {
    /** A ClassRef for a class or a parameterized type's raw class, a TypeParamRef for a type variable. */
    val classifier: Any
        get() = when (type) {
            is ParameterizedType -> ClassRef(type.rawType as Class<*>)
            is TypeVariable<*> -> TypeParamRef(type)
            else -> ClassRef(type as Class<*>)
        }
}

data class TypeParamRef(val typeVariable: TypeVariable<*>)

class ValueParamRef(val type: Any?)

class MethodRef(private val method: Method) {
    fun method() = method

    fun name() = Name.identifier(method.name)

    fun params() = method.genericParameterTypes.mapTo(ArrayList()) { ValueParamRef(ClassifierTypeRef(it)) }
}

object DescUtil {
    /** The JVM descriptor: I, V, [I, Ljava/lang/String; */
    fun desc(type: Class<*>): String = type.descriptorString()

    /** A nested class is Outer.Inner in its package. */
    fun classId(type: Class<*>) =
        ClassId(FqName(type.packageName), FqName(type.name.removePrefix("${type.packageName}.").replace('$', '.')))
}
