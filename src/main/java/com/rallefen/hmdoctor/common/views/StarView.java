/*
 * Supplies the parts of a star rating: a plain ImageView per star with a 15 dp start margin, a
 * state for each star derived from the rating value, and an icon for each state.
 */
package com.rallefen.hmdoctor.common.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallefen.hmdoctor.R;
import com.rallefen.xutils.otherutils.DensityUtil;

/**
 * 星星评分
 */

public class StarView implements IRatingView {

    @Override
    public ImageView getRatingView(Context context, final int position, final int childState) {
        ImageView view = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(DensityUtil.dip2px(context, 15));
        view.setLayoutParams(params);
        return view;
    }

    /**
     * @param value     有多少颗星
     * @param isHalf    是否支持半颗星
     */
    @Override
    public int getCurrentState(float value, int position, int lastIndex, boolean isHalf) {
        // i is how far this star's end lies past the value. With value 3, stars 0 to 2 get state
        // 2. With value 2.5, star 2 gets i = 0.5, which is half state 1 when isHalf is set.
        float i = lastIndex + 1 - value;
        if (i <= 0) {
            return 2;
        }
        double v = (double) i;

        if (v == 0.5 && isHalf) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getStateRes(int position, int childState) {
        switch (childState) {
            case 2:
                return R.mipmap.icon_star_check;
        }
        // Only state 2 gets the checked icon; half state 1 falls through to the normal icon.
        return R.mipmap.icon_star_normal;
    }
}
