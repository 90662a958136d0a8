/*
 * Wraps any Fragment so it can be shown on the glass display: the wrapper inflates its own layout
 * and adds the content fragment into its frame as a child.
 */
package com.selvovel.glass3.core.lcd.client;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selvovel.glass3.core.R;

@SuppressLint("ValidFragment")
public class LCDFragment extends GlxssPresentationFragment {
    private Fragment contentFragment;

    /**
     * The no-argument constructor lets the system recreate the fragment.
     */
    public LCDFragment() {
    }

    @SuppressLint("ValidFragment")
    public LCDFragment(Fragment contentFragment) {
        this.contentFragment = contentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.selvovel_platform_fragment_lcd_main, container,false);
        // After the system recreates this fragment, contentFragment is null and the child
        // fragment manager restores the content fragment itself.
        if (contentFragment != null && !contentFragment.isAdded()) {
            // The isAdded check keeps the content fragment from being added twice when the view is
            // created again.
            getChildFragmentManager().beginTransaction().add(R.id.lcd_framelayout, contentFragment).commit();
        }
        return v;
    }
}
