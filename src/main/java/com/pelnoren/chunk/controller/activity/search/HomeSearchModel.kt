/*
 * Empty model for the search screen; the presenter keeps all search state itself.
 */
package com.pelnoren.chunk.controller.activity.search

class HomeSearchModel : HomeSearchContract.IModel {}
