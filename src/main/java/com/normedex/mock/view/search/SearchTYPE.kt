/*
 * Row kinds for the search list; their ordinals serve as RecyclerView view types.
 */
package com.normedex.mock.view.search

enum class SearchTYPE {
    Null,
    Poi,
    City,
}
