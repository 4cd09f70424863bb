/*
 * Feeds a ViewPager from a list of ready-made page views. Each page view is its own key object, so
 * instantiateItem and destroyItem add and remove the list entry at that position, and
 * isViewFromObject compares by identity.
 */
package mobi.ralvoto.wallpaper;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

class PreviewPagerAdapter extends PagerAdapter {
    final ImagePreviewer preview;
    
    public List pages;

    public PreviewPagerAdapter(ImagePreviewer previewer, List pages) {
        preview = previewer;
        this.pages = pages;
    }

    /**
     * Removes the view stored at this position, which must still be the view added by
     * instantiateItem for it.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(((View) pages.get(position)));
    }
    
    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
     */
    public View getPage(int position) {
        return (View) pages.get(position);
    }

    /**
     * Adds the page at child index 0 and returns the view itself as the key, so no separate key
     * object is kept.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView((View) pages.get(position), 0);
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * Identity match works because instantiateItem returns the very view it added.
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
    
}
