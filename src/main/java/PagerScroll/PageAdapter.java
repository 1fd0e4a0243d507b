/*
 * Abstract contract for paged scrolling: subclasses give a page count and a view, set up scrolling
 * from a tab view and two other views, and add content by load type, which may throw any
 * Exception.
 */
package PagerScroll;

import android.view.View;

public abstract class PageAdapter {
    public abstract int getCount();

    public abstract View getView();

    public abstract void initScroll(View tabview, View lc, View rc);

    public abstract void addContent(View contents, int loadtype) throws Exception;
}
