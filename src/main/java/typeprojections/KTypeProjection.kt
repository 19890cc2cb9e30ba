/*
 * Names the reflection type projection from this package without importing it.
 */
package typeprojections

typealias KTypeProjection = kotlin.reflect.KTypeProjection
