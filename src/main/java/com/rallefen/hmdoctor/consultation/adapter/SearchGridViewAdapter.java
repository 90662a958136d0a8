package com.rallefen.hmdoctor.consultation.adapter;

import android.content.Context;

/**
 * The filter-row grid of SearchItem names, under the name the filter screens import it by. It is
 * the grid of the recover module: either all options or only the chosen one.
 */
public class SearchGridViewAdapter extends com.rallefen.hmdoctor.recover.adapter.SearchGridViewAdapter {

    public SearchGridViewAdapter(Context context) {
        super(context);
    }
}
