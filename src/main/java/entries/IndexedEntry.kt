/*
 * Holds one value of any type, null included.
 */
package entries

class IndexedEntry(val value: Any?)
