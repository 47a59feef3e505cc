// Stand-in for FlycoTabLayout (com.flyco.tablayout.SlidingTabLayout): a scrollable strip with one
// text tab per page title of a ViewPager, an indicator under the selected tab that follows the
// pager, and an optional underline and dividers. Sizes are in dp, the text size in sp.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    private ViewPager viewPager;
    private OnTabSelectListener listener;
    private int currentTab;
    private float currentOffset;

    private int textSelectColor = Color.WHITE;
    private int textUnselectColor = Color.parseColor("#AAFFFFFF");
    private float textSizeSp = 14;
    private boolean tabSpaceEqual;
    private float tabPaddingDp = 20;
    private int indicatorColor = Color.WHITE;
    private float indicatorHeightDp = 2;
    /** Below 0: as wide as the tab. */
    private float indicatorWidthDp = -1;
    private float indicatorCornerRadiusDp;
    private float indicatorMarginLeftDp;
    private float indicatorMarginRightDp;
    private float indicatorMarginBottomDp;
    private float underlineHeightDp;
    private int underlineColor = Color.WHITE;
    private float dividerWidthDp;
    private int dividerColor = Color.WHITE;
    private float dividerPaddingDp = 12;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Builds one tab per page title of the pager's adapter; called again, builds them anew. */
    public void setViewPager(ViewPager vp) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = vp;
        vp.removeOnPageChangeListener(this);
        vp.addOnPageChangeListener(this);

        tabsContainer.removeAllViews();
        PagerAdapter adapter = vp.getAdapter();
        // A pager without an adapter gives an empty strip in this stub, where FlycoTabLayout
        // throws IllegalStateException for a null pager or adapter.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(tabsContainer.indexOfChild(v));
                }
            });
            tabsContainer.addView(tab);
        }
        currentTab = Math.max(0, Math.min(vp.getCurrentItem(), count - 1));
        currentOffset = 0;
        updateTabStyles();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
        updateTabStyles();
    }

    public void setTextUnselectColor(int color) {
        textUnselectColor = color;
        updateTabStyles();
    }

    public void setTextsize(float sp) {
        textSizeSp = sp;
        updateTabStyles();
    }

    /** True: the tabs share the strip's width equally. */
    public void setTabSpaceEqual(boolean equal) {
        tabSpaceEqual = equal;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(float dp) {
        indicatorHeightDp = dp;
        invalidate();
    }

    public void setIndicatorWidth(float dp) {
        indicatorWidthDp = dp;
        invalidate();
    }

    public void setIndicatorCornerRadius(float dp) {
        indicatorCornerRadiusDp = dp;
        invalidate();
    }

    /** Left and right apply to an indicator as wide as its tab; top is not used. */
    public void setIndicatorMargin(float left, float top, float right, float bottom) {
        indicatorMarginLeftDp = left;
        indicatorMarginRightDp = right;
        indicatorMarginBottomDp = bottom;
        invalidate();
    }

    public void setUnderlineHeight(float dp) {
        underlineHeightDp = dp;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setDividerWidth(float dp) {
        dividerWidthDp = dp;
        invalidate();
    }

    private void onTabClick(int position) {
        if (position < 0 || viewPager == null) {
            return;
        }
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
            if (listener != null) {
                listener.onTabSelect(position);
            }
        } else if (listener != null) {
            listener.onTabReselect(position);
        }
    }

    private void updateTabStyles() {
        int padding = (int) (tabPaddingDp * density);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setLayoutParams(tabSpaceEqual
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            tab.setPadding(tabSpaceEqual ? 0 : padding, 0, tabSpaceEqual ? 0 : padding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            tab.setSelected(i == currentTab);
            tab.setTextColor(i == currentTab ? textSelectColor : textUnselectColor);
        }
        invalidate();
    }

    private void scrollToCurrentTab() {
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null || getWidth() == 0) {
            return;
        }
        int offset = (int) (currentOffset * tab.getWidth());
        scrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentTab = position;
        currentOffset = positionOffset;
        scrollToCurrentTab();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        currentOffset = 0;
        updateTabStyles();
        scrollToCurrentTab();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        int start = tabsContainer.getLeft();

        if (dividerWidthDp > 0) {
            float half = dividerWidthDp * density / 2;
            float pad = dividerPaddingDp * density;
            paint.setColor(dividerColor);
            for (int i = 0; i < count - 1; i++) {
                float x = start + tabsContainer.getChildAt(i).getRight();
                canvas.drawRect(x - half, pad, x + half, height - pad, paint);
            }
        }

        if (underlineHeightDp > 0) {
            paint.setColor(underlineColor);
            canvas.drawRect(0, height - underlineHeightDp * density,
                    Math.max(tabsContainer.getWidth(), getWidth()), height, paint);
        }

        if (indicatorHeightDp > 0 && currentTab < count) {
            View tab = tabsContainer.getChildAt(currentTab);
            float left = tab.getLeft();
            float right = tab.getRight();
            if (currentOffset > 0 && currentTab < count - 1) {
                View next = tabsContainer.getChildAt(currentTab + 1);
                left += (next.getLeft() - left) * currentOffset;
                right += (next.getRight() - right) * currentOffset;
            }
            if (indicatorWidthDp >= 0) {
                float center = (left + right) / 2;
                left = center - indicatorWidthDp * density / 2;
                right = center + indicatorWidthDp * density / 2;
            } else {
                left += indicatorMarginLeftDp * density;
                right -= indicatorMarginRightDp * density;
            }
            float bottom = height - indicatorMarginBottomDp * density;
            rect.set(start + left, bottom - indicatorHeightDp * density, start + right, bottom);
            paint.setColor(indicatorColor);
            float radius = indicatorCornerRadiusDp * density;
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                scrollToCurrentTab();
            }
        });
    }
}
