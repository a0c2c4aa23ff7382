/*
 * Keeps each user's recent search terms in SharedPreferences as one "|"-joined string stored under
 * the user id. Store searches and product searches go to separate preference files chosen by
 * getSearchSp. setRecentSearch reads the list through getRecentSearch, appends the term and writes
 * it back. clearSearchRecord wipes whole files, for all users.
 */
package com.raltadex.distribution.config

import android.content.SharedPreferences
import com.raltadex.distribution.ext.SpExt

object  SearchStore{

    const val STORE_SEARCH = 1
    const val PRODUCT_SEARCH = 2

    /**
     * A missing or empty value gives an empty list; "a|b" gives ["a", "b"].
     */
    fun getRecentSearch(userId: String, searchType: Int = PRODUCT_SEARCH): List<String>{
        val searchHistory = getSearchSp(searchType).getString(userId, "")
        val historyList = arrayListOf<String>()
        if (!searchHistory.isNullOrEmpty()){
           historyList.addAll(searchHistory.split("|"))
        }
        return historyList
    }

    fun setRecentSearch(userId: String, searchContent: String, searchType: Int = PRODUCT_SEARCH){
        val searchHistoryList = getRecentSearch(userId, searchType)
        // A term already present is ignored, so it keeps its old position.
        if (searchContent !in searchHistoryList){
            val currentList = searchHistoryList as MutableList<String>
            // Keep at most six entries, dropping the oldest
            if (currentList.size == 6){
                // For example, [a, b, c, d, e, f] plus g becomes [b, c, d, e, f, g].
                currentList.removeAt(0)
                currentList.add(searchContent)
            }else{
                currentList.add(searchContent)
            }
            getSearchSp(searchType).edit().putString(userId, currentList.joinToString("|")).apply()
        }
    }

    /**
     * Clearing removes every user's entries in the chosen file, and commit writes synchronously.
     */
    fun clearSearchRecord(searchType: Int = PRODUCT_SEARCH){
        // -1 clears both the store and the product history
        if (searchType == -1){
            SpExt.searchStoreSp.edit().run {
                clear()
                commit()
            }
            SpExt.searchSp.edit().run {
                clear()
                commit()
            }
        }else{
            getSearchSp(searchType).edit().apply {
                clear()
                commit()
            }
        }
    }

    /**
     * Any type other than STORE_SEARCH, including unknown values, maps to the product preferences.
     */
    private fun getSearchSp(searchType: Int): SharedPreferences
            = when (searchType == STORE_SEARCH) {
        true -> SpExt.searchStoreSp
        false -> SpExt.searchSp
    }
}
