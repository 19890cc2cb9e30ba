/*
 * Records each declared type as its internal name, such as java/util/Spliterator, together with
 * its qualifiers, in declaration order; the preset is neither nullable nor mutable.
 */
package enhancement

data class JavaTypeQualifiers(val nullable: Boolean, val mutable: Boolean)

object QualifierPresets {
    val defaultQualifiers = JavaTypeQualifiers(nullable = false, mutable = false)
}

class FunctionBuilder {
    val declaredTypes = ArrayList<Pair<String, List<JavaTypeQualifiers>>>()

    fun declareType(internalName: String, vararg qualifiers: JavaTypeQualifiers) {
        declaredTypes.add(internalName to qualifiers.toList())
    }
}
