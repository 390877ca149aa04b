/*
 * Shows a pager of pictures that opens on the selected index. Each page first shows its thumbnail
 * URL, and when a page becomes current loadImage replaces it with the large URL at the same index.
 * Pages are found by a tag equal to their position, so thumbUrls and bigUrls must be
 * index-aligned, and bigUrls must be at least as long. While a large image that is not in the disc
 * cache loads, a progress dialog is shown; it is dismissed when loading completes, fails or is
 * cancelled, or when the activity pauses. Tapping a picture closes the viewer.
 */
package com.privirex.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * The URL lists and start index come only from the intent extras written by start.
 */
public class PictureViewerActivity extends BaseActivity {
    private ArrayList<String> thumbUrls;
    private ArrayList<String> bigUrls;
    private int selectedIndex;

    public static void start(Context context, ArrayList<String> thumbUrls, ArrayList<String> bigUrls, int selectedIndex) {
        Intent intent = new Intent(context, PictureViewerActivity.class);
        intent.putStringArrayListExtra("thumb_urls", thumbUrls);
        intent.putStringArrayListExtra("big_urls", bigUrls);
        intent.putExtra("selected", selectedIndex);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thumbUrls = getIntent().getStringArrayListExtra("thumb_urls");
        bigUrls = getIntent().getStringArrayListExtra("big_urls");
        selectedIndex = getIntent().getIntExtra("selected", 0);

        setContentView(R.layout.activity_picture_viewer);
        AppUtils.setupToolbar(this, R.string.picture, true);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PictureAdapter());
        viewPager.setCurrentItem(selectedIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any exception from loading is printed and swallowed, so a failed load leaves the
                // thumbnail showing.
                try {
                    loadImage(viewPager, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The listener is attached after setCurrentItem, so the starting page gets no
        // onPageSelected call. Its large image is loaded here after a one-second delay, which
        // gives the pager time to create its page views; if the page still doesn't exist,
        // loadImage does nothing.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loadImage(viewPager, selectedIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Finds the page view by its position tag and skips pages the pager hasn't created.
     */
    private void loadImage(ViewPager viewPager, int position) {
        ImageView imageView = (ImageView) viewPager.findViewWithTag(Integer.valueOf(position));
        if (imageView != null) {
            String big = bigUrls.get(position);

            // Only a large image missing from the disc cache gets a progress dialog; a cached one
            // is displayed directly.
            if (!ImageLoader.getInstance().getDiscCache().get(big).exists()) {
                if (!isFinishing()) {
                    // Any earlier dialog is dismissed before the field is replaced, so at most one
                    // dialog is tracked.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = AppUtils.showProgressDialog(this, true);
                    // The listeners close the dialog captured here, not the field, which a later
                    // page change or onPause may already have replaced or cleared.
                    final ProgressDialog dialog = progressDialog;

                    ImageLoader.getInstance().displayImage(big, imageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            } else {
                ImageLoader.getInstance().displayImage(big, imageView);
            }
        }
    }

    private class PictureAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return thumbUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Context context = PictureViewerActivity.this;
            ImageView imageView = new ImageView(context);
            // The tag is the boxed position that loadImage searches for with findViewWithTag.
            imageView.setTag(position);

            int padding = context.getResources().getDimensionPixelSize(
                    R.dimen.view_horizontal_margin_small);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            ImageLoader.getInstance().displayImage(thumbUrls.get(position), imageView);

            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }
    }

    private ProgressDialog progressDialog;

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.sendScreenView(AnalyticsTracker.picture);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed and cleared on pause so the dialog does not outlive the visible activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
