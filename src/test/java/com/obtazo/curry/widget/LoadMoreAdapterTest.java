/*
 * LoadMoreAdapter wraps an inner RecyclerView adapter and can append one loading row after the
 * inner rows. An observer registered in the instance initializer records every notification the
 * wrapper sends as a string, so each test compares the exact sequence. The first test checks that
 * show and hide act once each and that the wrapper creates and binds the loading row itself; the
 * second checks that inner notifications are forwarded at the same positions. Inner reports a
 * fixed view type, a count the test sets by hand, and the positions it was asked to bind.
 */
package com.obtazo.curry.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreAdapterTest {
    /**
     * Every inner row has this type, so any other type returned by the wrapper marks the loading
     * row.
     */
    private static final int INNER_TYPE = 7;

    private final Inner inner = new Inner();
    /**
     * Field initializers run before the instance initializer below, so adapter already exists when
     * the observer is registered on it.
     */
    private final LoadMoreAdapter adapter = new LoadMoreAdapter(inner);
    private final List<String> events = new ArrayList<>();

    {
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                events.add("changed");
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("inserted " + positionStart + " " + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                events.add("removed " + positionStart + " " + itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Only the from and to positions are logged; itemCount is left out of the entry.
                events.add("moved " + fromPosition + " " + toPosition);
            }
        });
    }

    @Test
    public void showAddsOneLoadingRowAfterTheInnerRowsAndHideRemovesIt() {
        // Equals inner's starting count of 3; the loading row is hidden at first.
        assertEquals(3, adapter.getItemCount());

        adapter.show();
        // A second show changes nothing: the count stays 4 and only one insert is logged.
        adapter.show();
        assertEquals(4, adapter.getItemCount());
        // Position 2 is the last inner row, position 3 the appended loading row.
        assertEquals(INNER_TYPE, adapter.getItemViewType(2));
        assertNotEquals(INNER_TYPE, adapter.getItemViewType(3));
        // the loading row is made and bound by the wrapper, never by the inner adapter
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder loadingRow = adapter.onCreateViewHolder(parent, adapter.getItemViewType(3));
        adapter.onBindViewHolder(loadingRow, 3);
        // Binding the loading row must not reach the inner adapter, which would be asked for a
        // position past its count.
        assertTrue(inner.bound.isEmpty());

        adapter.hide();
        adapter.hide();
        assertEquals(3, adapter.getItemCount());
        // Exactly one insert and one removal, both at position 3, right after the 3 inner rows;
        // the repeated hide adds nothing.
        assertEquals(Arrays.asList("inserted 3 1", "removed 3 1"), events);
    }

    @Test
    public void innerChangesReachTheWrapperAtTheSamePositions() {
        // The count is changed before each notification so the wrapper's getItemCount already
        // reflects the change when observers hear of it.
        inner.count = 5;
        // Two rows added at 3 take the count from 3 to 5.
        inner.notifyItemRangeInserted(3, 2);
        inner.count = 4;
        inner.notifyItemRemoved(0);
        inner.notifyItemMoved(1, 2);
        // Here notifyItemRemoved(0) takes the count from 5 to 4, the move leaves it at 4, and a
        // full change is forwarded as "changed".
        inner.notifyDataSetChanged();

        // With the loading row hidden, positions pass through unchanged, e.g. the insert at 3
        // reaches observers as 3 and not shifted.
        assertEquals(Arrays.asList("inserted 3 2", "removed 0 1", "moved 1 2", "changed"), events);
        assertEquals(4, adapter.getItemCount());
    }

    private static class Inner extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Mutable so tests can change the row count between notifications.
         */
        int count = 3;
        /**
         * Positions passed to onBindViewHolder, in call order.
         */
        final List<Integer> bound = new ArrayList<>();

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            return INNER_TYPE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bound.add(position);
        }
    }
}
