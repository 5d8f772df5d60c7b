/*
 * A three-page full-screen guide shown before the main screen. Opening it stores the welcome flag
 * that the splash screen reads, so it appears once. The pager adapter builds each page in code,
 * and the last page carries a button that starts the main screen and closes the guide. A page
 * listener highlights the indicator whose index matches the selected page.
 */
package com.by.loan.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.BindViews;

import com.by.loan.R;
import com.by.loan.ui.main.MainActivity;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.PrefsUtil;
import com.by.loan.util.UiUtils;

/**
 * 欢迎页
 */
public class WelcomeActivity extends BaseActivity {

    static final int REQUEST_CODE = 1;

    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    /**
     * The id order matches page positions 0 to 2, which onPageSelected relies on.
     */
    @BindViews({R.id.indicator_1, R.id.indicator_2, R.id.indicator_3})
    ImageView[] mIndicator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_activity;
    }

    @Override
    protected void initViews() {
        // The flag is written as soon as the guide opens, so leaving early still counts as seen
        // and the splash goes to the main screen next time.
        PrefsUtil.putInt("file_common", "welcome", 1);

        mViewPager.setAdapter(new GuidePagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selected index gets the selected image and every other index gets the normal
                // one, so position 1 highlights only indicator_2. The loop direction has no effect
                // on the result.
                for (int i = mIndicator.length - 1; i >= 0; i--) {
                    mIndicator[i].setImageResource(position == i ? R.mipmap.indicator_selected : R.mipmap.indicator_normal);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private class GuidePagerAdapter extends android.support.v4.view.PagerAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            // Fixed at three to match the three welcome images and the three indicator views.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseActivity activity = getActivity();
            // Each page is a FrameLayout so that the last page can layer the button over its
            // image.
            FrameLayout root = new FrameLayout(activity);
            ImageView image = new ImageView(getActivity());
            // Only positions 0 to 2 are requested, because the count is 3. Any other position
            // would leave the image empty.
            switch (position) {
                case 0:
                    image.setImageResource(R.mipmap.welcome_1);
                    break;
                case 1:
                    image.setImageResource(R.mipmap.welcome_2);
                    break;
                case 2:
                    image.setImageResource(R.mipmap.welcome_3);
                    break;
            }
            root.addView(image);
            // Only the final page gets the enter button, placed 130dp above the bottom edge and
            // centered.
            if (position == 2) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                params.bottomMargin = CommonUtil.dp2px(activity, 130);

                ImageView button = new ImageView(activity);
                button.setImageResource(R.mipmap.btwelcome_btn);
                button.setOnClickListener(this);
                root.addView(button, params);
            }
            // The root is both added to the container and returned as the page key, which
            // isViewFromObject compares by identity.
            container.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same root that instantiateItem returned for this position.
            container.removeView((View) object);
        }

        @Override
        public void onClick(View v) {
            // Starts the main screen and finishes the guide, so pressing back does not return
            // here.
            UiUtils.startActivityAndFinish(getActivity(), MainActivity.class);
        }
    }
}
