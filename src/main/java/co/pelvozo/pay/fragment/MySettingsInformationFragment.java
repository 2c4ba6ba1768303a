/*
 * Shows a swipeable walkthrough of four full-size images. An inner PagerAdapter builds one
 * ImageView per page from the pageImages array and removes it when the pager drops that page.
 */
package co.pelvozo.pay.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.pelvozo.pay.R;

public class MySettingsInformationFragment extends BaseFragment {

    ViewPager viewPager;
    /**
     * The size is fixed at 4, so getCount is 4 even before the ids are filled in below.
     */
    int[] pageImages = new int[4];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_settings_information, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current page attached, so at most three image views
        // exist at once.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new ImagePagerAdapter());

        // These are assigned after setAdapter. They are read only when the pager creates pages,
        // which happens later during layout.
        pageImages[0] = R.drawable.walkthrough_1;
        pageImages[1] = R.drawable.walkthrough_2;
        pageImages[2] = R.drawable.walkthrough_3;
        pageImages[3] = R.drawable.walkthrough_4;
        return view;
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object here is the ImageView that instantiateItem returned, so it can be removed
            // from the container directly.
            container.removeView((ImageView) object);
        }

        @Override
        public int getCount() {
            return pageImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = createPageView(pageImages[position]);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, so the two match by identity.
            return view == object;
        }
    }

    private ImageView createPageView(int resId) {
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(resId);
        return imageView;

    }

}
