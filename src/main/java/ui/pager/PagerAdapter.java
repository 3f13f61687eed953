/*
 * Base adapter for a pager that creates, destroys and describes pages by position. Each ViewGroup
 * overload casts its container to View and forwards to the deprecated View overload. The View
 * versions of instantiateItem and destroyItem throw, so a subclass must override one version of
 * each. The other View hooks do nothing. Observers are stored in mObservable through the register
 * and unregister methods.
 */
package ui.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base class for an adapter that supplies pages.
 * Subclasses implement getCount() and isViewFromObject(View, Object), and override
 * instantiateItem and destroyItem, whose default versions throw.
 **/
public abstract class PagerAdapter {
    /**
     * Public, so subclasses can notify registered observers through it directly.
     */
    public final DataSetObservable mObservable = new DataSetObservable();

    public PagerAdapter() {
    }

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Every page defaults to a full width of 1.0.
     */
    public float getPageWidth(int position) {
        return 1.0F;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Deprecated
    public Object instantiateItem(View container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /**
     * Overriding this version bypasses the throwing View default.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        return this.instantiateItem((View)container, position);
    }

    @Deprecated
    public void destroyItem(View container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        this.destroyItem((View)container, position, object);
    }

    @Deprecated
    public void startUpdate(View container) {
    }

    public void startUpdate(ViewGroup container) {
        this.startUpdate((View)container);
    }

    @Deprecated
    public void finishUpdate(View container) {
    }

    public void finishUpdate(ViewGroup container) {
        this.finishUpdate((View)container);
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public Parcelable saveState() {
        return null;
    }

    public int getItemPosition(Object object) {
        // Returns -1 for every object until a subclass overrides it.
        return -1;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        this.mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.mObservable.unregisterObserver(observer);
    }

    @Deprecated
    public void setPrimaryItem(View container, int position, Object object) {
    }

    /**
     * Defaults to the View overload, which does nothing unless overridden.
     */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        this.setPrimaryItem((View)container, position, object);
    }

    public void setViewPagerObserver(DataSetObserver observer) {
        // Only takes the lock; the observer is not kept
        synchronized(this) {
        }
    }
}
