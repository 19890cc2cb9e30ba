/*
 * Holds at most one search view; it is null until one is set.
 */
package holders

import search.SearchView

class SearchViewProvider {
    var searchView: SearchView? = null
}
