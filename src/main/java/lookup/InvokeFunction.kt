/*
 * Wraps a function from an Int to any value or null.
 */
package lookup

class InvokeFunction(val delegate: (Int) -> Any?)
