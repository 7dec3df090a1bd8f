/*
 * A RelativeLayout holding a ViewPager and a row of dots, one per page, drawn bottom-centre over
 * it. setPages sets the adapter, which builds each page from a new Holder and wires its tap. The
 * page-change listener moves the focused dot for swipes and for automatic turns. turningTask,
 * posted on the Handler, advances the pages. manualPageable decides whether the pager reacts to
 * swipes, and isClick decides whether taps count while swiping is off.
 */
package com.quatalio.app.view.banner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quatalio.app.R;
import com.quatalio.app.view.banner.holder.CBViewHolderCreator;
import com.quatalio.app.view.banner.holder.Holder;
import com.quatalio.app.view.banner.listener.OnItemClickListener;

import java.util.List;

/**
 * A pager of banner pages with a dot for each page, which can turn its pages by itself.
 */
public class ConvenientBanner<T> extends RelativeLayout {
    private final ViewPager viewPager;
    private final LinearLayout pointView;
    /**
     * Bound to the looper of the thread that builds the view, so turningTask runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Set by setPages and read by turningTask for the wrap-around.
     */
    private List<T> data;
    private OnItemClickListener onItemClickListener;
    /**
     * True by default: swiping works and taps always count.
     */
    private boolean manualPageable = true;
    /**
     * Only consulted when manualPageable is false.
     */
    private boolean isClick;
    /**
     * Delay in ms between turns, set by startTurning.
     */
    private long turningTime;

    private final Runnable turningTask = new Runnable() {
        @Override
        public void run() {
            // Example with 3 pages: from index 2, (2 + 1) % 3 = 0 returns to the first page.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % data.size());
            // Reposting itself keeps the turns going until removeCallbacks clears it.
            handler.postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Returning false when paging is off means the pager neither takes nor handles
                // swipes, while the pages still get their taps.
                return manualPageable && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return manualPageable && super.onTouchEvent(ev);
            }
        };
        // Added before the dots so the dots are drawn on top.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pointView = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(pointView, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for turningTask alike, keeping the dots in step.
                showPoint(position);
            }
        });
    }

    /**
     * The data parameter is captured by the adapter; it is the same list stored in this.data.
     */
    public ConvenientBanner setPages(final CBViewHolderCreator holderCreator, final List<T> data) {
        this.data = data;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The pager ends at the last page; wrapping happens only through turningTask.
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // A new holder for each page, so holders are not reused between pages.
                Holder<T> holder = (Holder<T>) holderCreator.createHolder();
                View page = holder.createView(getContext());
                // The view must exist before UpdateUI fills it.
                holder.UpdateUI(getContext(), position, data.get(position));
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With manual paging off, a tap counts only when setIsClick allows it.
                        if (onItemClickListener != null && (manualPageable || isClick)) {
                            onItemClickListener.onItemClick(position);
                        }
                    }
                });
                // The returned object is the page view itself, which is what isViewFromObject
                // compares against.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages leaving the pager's kept range are removed and are rebuilt when they come
                // back.
                container.removeView((View) object);
            }
        });
        // Clearing first keeps a second setPages call from stacking extra dots.
        pointView.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            ImageView point = new ImageView(getContext());
            // Padding is in raw px.
            point.setPadding(4, 0, 4, 8);
            pointView.addView(point);
        }
        // Marks the current page's dot right away, before any page change fires.
        showPoint(viewPager.getCurrentItem());
        return this;
    }

    private void showPoint(int current) {
        for (int i = 0; i < pointView.getChildCount(); i++) {
            ((ImageView) pointView.getChildAt(i)).setImageResource(i == current ? R.drawable.dot_focused : R.drawable.dot_normal);
        }
    }

    public ConvenientBanner setPageTransformer(ViewPager.PageTransformer transformer) {
        // true reverses the drawing order of the pages.
        viewPager.setPageTransformer(true, transformer);
        return this;
    }

    public void setPointViewVisible(boolean visible) {
        pointView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Turns to the next page, wrapping round, every turningTime ms; a second call restarts the
     * timer rather than adding another.
     */
    public void startTurning(long turningTime) {
        this.turningTime = turningTime;
        // Removing any pending post first keeps a single timer, and the new interval applies from
        // now.
        handler.removeCallbacks(turningTask);
        handler.postDelayed(turningTask, turningTime);
    }

    public void setManualPageable(boolean manualPageable) {
        // Takes effect from the next touch event.
        this.manualPageable = manualPageable;
    }

    public void setIsClick(boolean isClick) {
        // Only matters while manualPageable is false.
        this.isClick = isClick;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
