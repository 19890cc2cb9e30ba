/*
 * View-free search model: SearchView holds the query plus open and focus state. SearchFragment
 * filters its items by the query of the view in its holder.
 */
package search

import holders.SearchViewProvider

class SearchView(var query: String) {
    var isOpen = false
        private set
    var hasFocus = false
        private set

    fun setIconified(iconified: Boolean) {
        // Iconified means collapsed, so open is its inverse.
        isOpen = !iconified
    }

    fun requestFocusFromTouch(): Boolean {
        hasFocus = true
        return true
    }
}

class SearchFragment(val items: List<String>, var autoFocus: Boolean) {
    var searchViewHolder: SearchViewProvider? = null
    var results = items
        private set

    /** Keeps the items that contain the held search view's query, ignoring case. */
    fun updateSearch() {
        // Without a holder or a view the query is empty, and every item contains it, so all items
        // are kept.
        val query = searchViewHolder?.searchView?.query ?: ""
        results = items.filter { it.contains(query, ignoreCase = true) }
    }

    companion object {
        fun findHost(fragment: SearchFragment) = fragment.searchViewHolder
    }
}
