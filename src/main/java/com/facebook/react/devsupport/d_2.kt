/*
 * Builds a function's JVM signature by joining its name and descriptor, such as run()V.
 */
package com.facebook.react.devsupport

import descriptorimpl.FunctionImpl
import jvm.JvmNames

object d_2 {
    /** The function's JVM signature. */
    fun h(function: FunctionImpl) = JvmNames.methodSignature(function.name, function.desc)
}
