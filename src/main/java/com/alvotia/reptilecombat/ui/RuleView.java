/*
 * Shows the rule pictures as swipeable pages, with a close button that returns through
 * HomeActivity.goBack, so the context must be a HomeActivity. initViews builds one full-size
 * ImageView for each pageImages entry and keeps them in pages. It hands them to a PageAdapter,
 * which adds and removes those same view objects as the ViewPager asks.
 */
package com.alvotia.reptilecombat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class RuleView extends LinearLayout {
    public Context context;
    public ViewPager pager;
    public ImageView closeButton;
    public List<ImageView> pages = new ArrayList<>();
    public PageAdapter pagerAdapter;
    /**
     * One page per drawable. Adding an entry here adds a page, because getCount follows
     * pages.size().
     */
    public int[] pageImages = {R.drawable.rule_img_a, R.drawable.rule_img_b, R.drawable.rule_img_c};
    public LayoutParams pageParams;

    public RuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public RuleView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_rule, this);
        pager = findViewById(R.id.pager_rule);
        closeButton = findViewById(R.id.button_close);

        // One LayoutParams object is shared by all the page views.
        pageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        for (int i=0; i<pageImages.length; i++) {
            ImageView img = new ImageView(context);
            img.setLayoutParams(pageParams);
            img.setImageResource(pageImages[i]);
            pages.add(img);
        }

        pagerAdapter = new PageAdapter();
        pager.setAdapter(pagerAdapter);

        closeButton.setOnClickListener(new BackClickListener());
    }

    public class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * instantiateItem returns the page view itself as its key, so a view matches a key only
         * when they are the same object.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Pages stay in memory for the view's whole life and are only attached or detached, never
         * recreated. The position is used directly as an index into pages.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }
    }

    public class BackClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            HomeActivity activity = (HomeActivity) context;
            activity.goBack();
        }
    }
}
