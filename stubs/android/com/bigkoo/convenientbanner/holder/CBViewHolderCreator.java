/*
 * Stand-in for ConvenientBanner (com.bigkoo.convenientbanner, 2.0.x API): makes one Holder per page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator {
    /** @return a new {@link Holder} */
    Object createHolder();
}
