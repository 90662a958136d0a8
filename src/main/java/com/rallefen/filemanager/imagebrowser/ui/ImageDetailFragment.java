/*
 * Shows one image, given by URL, in a zoomable PhotoView with a centered ProgressBar on top; both
 * views are built in code. onCreate reads the URL, onCreateView builds the views, and
 * onActivityCreated starts loading through the shared Universal Image Loader singleton. The load
 * listener shows and hides the progress bar. A tap on the image calls hidebar on a hosting
 * ImagePagerActivity.
 */
package com.rallefen.filemanager.imagebrowser.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rallefen.filemanager.R;
import com.rallefen.filemanager.imagebrowser.photoview.PhotoView;

/**
 * 单张图片详情：可缩放的图片，加载时显示进度，点击切换标题栏和底栏
 */
public class ImageDetailFragment extends Fragment {

    /**
     * Bundle key written by newInstance and read in onCreate.
     */
    private static final String ARG_URL = "url";
    private String mImageUrl;
    private PhotoView mImageView;
    private ProgressBar progressBar;

    /**
     * Keeping the URL in the arguments lets the system recreate the fragment with the same image.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_URL, imageUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without newInstance has no arguments and ends up with a null URL.
        mImageUrl = getArguments() != null ? getArguments().getString(ARG_URL) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        mImageView = new PhotoView(inflater.getContext());
        root.addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(inflater.getContext());
        // Stays hidden until the loader reports that loading has started.
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity returns null once the fragment is detached, and then the instanceof
                // check fails, so a tap with no ImagePagerActivity host does nothing.
                if (getActivity() instanceof ImagePagerActivity) {
                    ((ImagePagerActivity) getActivity()).hidebar();
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The singleton is given a default configuration only if no other code has initialised it
        // yet; displayImage needs an initialised loader.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        }
        // This runs after onCreateView, so mImageView and progressBar already exist when the
        // listener callbacks fire.
        imageLoader.displayImage(mImageUrl, mImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
                // On failure the error drawable replaces whatever the view was showing.
                mImageView.setImageResource(R.drawable.sfm_default_error);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The spinner is hidden on completion, just as it is on failure.
                progressBar.setVisibility(View.GONE);
                mImageView.update();
            }
        });
    }
}
