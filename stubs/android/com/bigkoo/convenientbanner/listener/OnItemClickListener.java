/*
 * Stand-in for ConvenientBanner (com.bigkoo.convenientbanner, 2.0.x API): page tap listener.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    /** @param position index of the tapped page in the list given to setPages */
    void onItemClick(int position);
}
