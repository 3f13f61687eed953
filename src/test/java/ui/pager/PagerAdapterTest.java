/*
 * Tests PagerAdapter's ViewGroup methods, which pass calls on to the older View forms, along with
 * its defaults and observer registration. Pages logs each View-form call, so the first test proves
 * that every ViewGroup call arrived once and in the order made. The second shows that an adapter
 * overriding neither form throws on instantiate and destroy, and the third shows that observers
 * stop hearing notices once unregistered.
 */
package ui.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagerAdapterTest {
    /**
     * The field is typed ViewGroup, so the calls below resolve to the ViewGroup overloads, not the
     * View ones that Pages overrides.
     */
    private final ViewGroup container = new FrameLayout(RuntimeEnvironment.getApplication());

    /** A caller's adapter that overrides only the View forms, as older adapters do. */
    private static class Pages extends PagerAdapter {
        final List<String> calls = new ArrayList<>();

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            calls.add("instantiate " + position);
            // Pages are plain strings, not views; the adapter never adds them to the container, so
            // that is enough for the call log.
            return "page " + position;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            calls.add("destroy " + object);
        }

        @Override
        public void startUpdate(View container) {
            calls.add("start");
        }

        @Override
        public void finishUpdate(View container) {
            calls.add("finish");
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            calls.add("primary " + object);
        }
    }

    @Test
    public void viewGroupFormsReachTheViewForms() {
        Pages pages = new Pages();
        pages.startUpdate(container);
        Object page = pages.instantiateItem(container, 1);
        pages.setPrimaryItem(container, 1, page);
        pages.destroyItem(container, 1, page);
        pages.finishUpdate(container);
        // The log holds only View-form calls, so this order shows that each ViewGroup call was
        // passed on once.
        assertEquals(List.of("start", "instantiate 1", "primary page 1", "destroy page 1", "finish"), pages.calls);
    }

    @Test
    public void defaultInstantiateAndDestroyThrow() {
        PagerAdapter bare = new PagerAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }
        };
        // With neither form overridden, both calls must throw.
        assertThrows(UnsupportedOperationException.class, () -> bare.instantiateItem(container, 0));
        assertThrows(UnsupportedOperationException.class, () -> bare.destroyItem(container, 0, "page"));
    }

    @Test
    public void observersHearNotificationsUntilUnregistered() {
        Pages pages = new Pages();
        // Slot 0 counts changes and slot 1 invalidations; an array is used because the anonymous
        // observer cannot reassign captured locals.
        int[] heard = new int[2];
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                heard[0]++;
            }

            @Override
            public void onInvalidated() {
                heard[1]++;
            }
        };
        pages.registerDataSetObserver(observer);
        // mObservable is reached directly, since the test shares the adapter's package.
        pages.mObservable.notifyChanged();
        pages.mObservable.notifyInvalidated();
        pages.unregisterDataSetObserver(observer);
        // Sent after unregistering, this change must not reach the observer, so both counts stay
        // at 1.
        pages.mObservable.notifyChanged();
        assertEquals(1, heard[0]);
        assertEquals(1, heard[1]);
    }
}
