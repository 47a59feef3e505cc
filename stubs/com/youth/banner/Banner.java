// Stand-in for Banner 1.4.x (com.youth.banner.Banner): a ViewPager of pictures loaded through
// the app's ImageLoader, with a dot or "n/N" indicator, an optional page animation and optional
// auto play. Banner styles: 0 no indicator, 2 or 3 "n/N", others dots. Indicator gravity:
// 5 left, 6 centre, 7 right, at the bottom.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private static final int DELAY_MILLIS = 2000;

    private final ViewPager viewPager;
    private final TextView numberIndicator;
    private final LinearLayout dotIndicator;
    private final float density;

    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private int bannerStyle = 1;
    private int indicatorGravity = 6;
    private boolean autoPlay = true;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            int count = images.size();
            if (autoPlay && count > 1) {
                // From the last picture this stub turns back to the first, scrolling across every
                // page. Banner 1.4.x puts an extra page at each end and keeps going forward in a
                // loop. This stub also keeps turning while the user touches the banner, where
                // Banner stops auto play on touch down and starts it again when the finger is
                // lifted.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
                postDelayed(this, DELAY_MILLIS);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        numberIndicator = new TextView(context);
        numberIndicator.setTextColor(Color.WHITE);
        numberIndicator.setTextSize(12);
        GradientDrawable numberBackground = new GradientDrawable();
        numberBackground.setColor(Color.parseColor("#66000000"));
        numberBackground.setCornerRadius(10 * density);
        numberIndicator.setBackground(numberBackground);
        numberIndicator.setPadding(dp(8), dp(2), dp(8), dp(2));
        addView(numberIndicator);
        dotIndicator = new LinearLayout(context);
        addView(dotIndicator);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    /** The pictures, each handed as is to the ImageLoader; shown from start(). */
    public Banner setImages(List<?> imageList) {
        images.clear();
        if (imageList != null) {
            images.addAll(imageList);
        }
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setIndicatorGravity(int type) {
        this.indicatorGravity = type;
        return this;
    }

    /** A ViewPager.PageTransformer class with a no-argument constructor, e.g. Transformer.DepthPage. */
    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            viewPager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            // On failure this stub also removes any page animation set before, where Banner only
            // logs the error.
            viewPager.setPageTransformer(false, null);
        }
        return this;
    }

    /** Whether start() turns the pages by itself every two seconds. */
    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /** Shows the pictures given to setImages, from the first. */
    public Banner start() {
        final List<Object> pictures = new ArrayList<>(images);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.OnBannerClick(position);
                        }
                    }
                });
                image.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.OnBannerLongClick(position);
                        }
                        return listener != null;
                    }
                });
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                if (imageLoader != null) {
                    imageLoader.displayImage(container.getContext(), pictures.get(position), image);
                }
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        buildIndicator();
        removeCallbacks(autoPlayTask);
        if (autoPlay && pictures.size() > 1) {
            postDelayed(autoPlayTask, DELAY_MILLIS);
        }
        return this;
    }

    private void buildIndicator() {
        int gravity = Gravity.BOTTOM | (indicatorGravity == 5 ? Gravity.LEFT
                : indicatorGravity == 7 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        lp.setMargins(dp(10), dp(10), dp(10), dp(10));
        numberIndicator.setLayoutParams(lp);
        dotIndicator.setLayoutParams(new LayoutParams(lp));

        dotIndicator.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(6), dp(6));
            dotParams.setMargins(dp(3), 0, dp(3), 0);
            dotIndicator.addView(dot, dotParams);
        }
        boolean numbers = bannerStyle == 2 || bannerStyle == 3;
        boolean hidden = bannerStyle == 0 || images.isEmpty();
        numberIndicator.setVisibility(!hidden && numbers ? VISIBLE : GONE);
        dotIndicator.setVisibility(!hidden && !numbers ? VISIBLE : GONE);
        updateIndicator();
    }

    private void updateIndicator() {
        int current = viewPager.getCurrentItem();
        numberIndicator.setText((current + 1) + "/" + dotIndicator.getChildCount());
        for (int i = 0; i < dotIndicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? Color.WHITE : Color.parseColor("#88FFFFFF"));
            dotIndicator.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(float value) {
        return (int) (value * density);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }
}
