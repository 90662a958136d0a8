/*
 * Hosts a two-page tabbed list of ReGuidLibFragment pages, with one search box and a title-bar
 * button that opens NewReGuidActivity. The first page is built with an empty first argument and
 * the second with the logged-in user's dept id; both pages receive the flag extra. Each edit in
 * the search box is trimmed and passed to whichever page currentFragment points at, and a page
 * change moves that pointer. A successful result from the create screen either goes back to this
 * screen's caller or jumps to page 0 and refreshes it, depending on flag.
 */
package com.rallefen.hmdoctor.reguidlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.reguidlib.list.ReGuidLibFragment;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_reguidlib)
public class ReGuidLibActivity extends PermissionBaseActivity {
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;
    @ViewInject(R.id.et_patientsearch)
    private EditText searchEdit;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightButton;
    @ViewInject(R.id.iv_clear_patientsearch)
    private ImageView clearButton;

    /**
     * Holds two entries, so the adapter reports two pages and the off-screen limit is also two.
     * Its size must match fragments, or getItem would index past that list.
     */
    private List<String> pageTitles = Arrays.asList("", "");
    /**
     * Always one of the two instances in fragments. It starts as page 0 and is replaced in
     * onPageSelected, so text changes and result refreshes act on the page being shown.
     */
    private ReGuidLibFragment currentFragment;
    /**
     * Stays null until the first text change, so switching pages before any typing hands null to
     * setKeyword.
     */
    private String searchKeyword;
    private List<? extends PermissionFragment> fragments;
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("");
        // Defaults to 1 when the caller sends no flag. The value is passed on to both fragments
        // and to NewReGuidActivity.
        flag = getIntent().getIntExtra("flag",1);
        // Must run before the watcher is added, because afterTextChanged uses currentFragment and
        // setupViewPager is what creates it.
        setupViewPager();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button follows the raw text while the keyword is trimmed. Typing only
                // spaces therefore shows the button but searches with an empty keyword.
                if (searchEdit.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                searchKeyword = searchEdit.getText().toString().trim();
                currentFragment.setKeyword(searchKeyword);
                currentFragment.refresh();
            }
        });
    }

    private void setupViewPager() {
        currentFragment = ReGuidLibFragment.newInstance("", "", "",flag);
        fragments = Arrays.asList(
                currentFragment,
                ReGuidLibFragment.newInstance(HmApplication.getUserInfo().getDeptId(), "", "",flag)
        );
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(
                getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pageTitles.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the pre-built instances rather than creating new ones, so fragments and
                // the pager share the same objects.
                return (Fragment) fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // With a limit of 2, both pages stay created, so the instance held in fragments is the one
        // the pager shows.
        viewPager.setOffscreenPageLimit(pageTitles.size());
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    searchEdit.setHint("");
                } else {
                    searchEdit.setHint("");
                }
                // Only the keyword is set here; the newly selected page is not refreshed, so it
                // keeps what it last loaded until the next edit.
                currentFragment = (ReGuidLibFragment) fragments.get(position);
                currentFragment.setKeyword(searchKeyword);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Event(R.id.btn_titlebar_right)
    private void newReGuid(View view) {
        Intent intent = new Intent(this, NewReGuidActivity.class);
        intent.putExtra("flag",flag);
        // Request code 400 is the value onActivityResult checks for.
        CommonUtils.startActivityForResult(this, intent, 400);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.iv_clear_patientsearch)
    private void clear(View view) {
        // Setting empty text triggers afterTextChanged, which hides the clear button and refreshes
        // the current page with an empty keyword.
        searchEdit.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 400 && resultCode == RESULT_OK) {
            // flag 为 2 时，成功后关闭页面，并把新建结果 setResult 返回
            if (flag == 2 && data!=null){
                // When flag is 2 but data is null, the else branch runs instead, and page 0 is
                // refreshed without closing.
                setResult(RESULT_OK,data);
                finish();
                DateUtils2.playForwardTransition(this);
            }else {
                // 成功后回到首页，并刷新
                viewPager.setCurrentItem(0);
                currentFragment.refresh();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called instead of super, so the exit transition can be played right after it.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.ib_back)
    private void back(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
