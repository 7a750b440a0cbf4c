/*
 * Stand-in for the lapism search view library's com.lapism.searchview.SearchItem, written from the
 * app's callers (SearchActivity): one suggestion or history entry, i.e. its text.
 */
package com.lapism.searchview;

public class SearchItem {

    private final CharSequence text;

    public SearchItem(CharSequence text) {
        this.text = text;
    }

    CharSequence getText() {
        return text;
    }
}
