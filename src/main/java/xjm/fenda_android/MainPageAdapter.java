/*
 * Feeds a ViewPager from a fixed list of prebuilt views; each page view is added when it is needed
 * and serves as its own key, so isViewFromObject is an identity check.
 */
package xjm.fenda_android;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MainPageAdapter extends PagerAdapter{
    private List<View> viewList;

    public MainPageAdapter(List<View> viewList){
        this.viewList = viewList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewList.get(position));
    }

    @Override
    public int getCount() {
        // Read live from the list, so the list must keep its size and order while the pager shows
        // it.
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view ==  object;
    }
}
