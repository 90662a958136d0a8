package com.rallefen.hmdoctor.main.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.main.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 引导页: shown once after the service agreement is accepted; the last page's button records the
 * guide as seen and opens LoginActivity (GuidePagerAdapter).
 */
@ContentView(R.layout.activity_guide)
public class GuideActivity extends PermissionBaseActivity {

    private static final int[] PAGES = {
            R.string.main_guide_page1,
            R.string.main_guide_page2,
            R.string.main_guide_page3
    };

    @ViewInject(R.id.vp_guide)
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < PAGES.length; i++) {
            View page = inflater.inflate(R.layout.view_guide_item, viewPager, false);
            ((TextView) page.findViewById(R.id.tv_guide_text)).setText(PAGES[i]);
            if (i < PAGES.length - 1) {
                // Only the last page keeps the enter button (the adapter finds it by id).
                View button = page.findViewById(R.id.btn_start);
                button.setVisibility(View.GONE);
                button.setId(View.NO_ID);
            }
            views.add(page);
        }
        viewPager.setAdapter(new GuidePagerAdapter(views, this));
    }
}
