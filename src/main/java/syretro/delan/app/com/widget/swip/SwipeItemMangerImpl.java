/*
 * Keeps the open or closed state of swipe rows by adapter position and puts it back on whatever
 * row view is bound to that position. bind gives each SwipeLayout one RowWatcher, which re-points
 * to the row's current position on every bind and updates the state from the layout's onStartOpen,
 * onOpen and onClose callbacks. openItem and closeItem only change the stored state and call
 * notifyDataSetChanged; the rebind that follows is what opens or closes the rows, without
 * animation. Single mode keeps one position in mOpenPosition, Multiple keeps a set in
 * mOpenPositions, and setMode empties both.
 */
package syretro.delan.app.com.widget.swip;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Remembers which rows of a swipe adapter are open, by position, so a recycled row view shows the
 * state of the position it is bound to. In Single mode opening a row closes the others.
 * The adapter must also implement SwipeAdapterInterface, which names the SwipeLayout in a row.
 */
public class SwipeItemMangerImpl implements SwipeItemMangerInterface {

    /**
     * Single allows at most one open position at a time; Multiple allows any number.
     */
    public enum Mode {
        Single, Multiple
    }

    private static final int INVALID_POSITION = -1;

    private final BaseAdapter mAdapter;
    private final SwipeAdapterInterface mSwipeAdapter;
    private Mode mMode = Mode.Single;

    /** Single mode */
    private int mOpenPosition = INVALID_POSITION;
    /** Multiple mode */
    private final Set<Integer> mOpenPositions = new HashSet<>();

    /**
     * Insertion-ordered, so closeAllExcept and getOpenLayouts walk layouts in the order they were
     * first bound; a layout stays here until removeShownLayouts drops it.
     */
    private final Set<SwipeLayout> mShownLayouts = new LinkedHashSet<>();
    /**
     * Keyed by layout, so a recycled row view reuses its watcher instead of gaining a second
     * listener on each bind.
     */
    private final Map<SwipeLayout, RowWatcher> mWatchers = new HashMap<>();

    public SwipeItemMangerImpl(BaseAdapter adapter) {
        if (!(adapter instanceof SwipeAdapterInterface)) {
            throw new IllegalArgumentException("adapter should implement SwipeAdapterInterface");
        }
        mAdapter = adapter;
        mSwipeAdapter = (SwipeAdapterInterface) adapter;
    }

    /** for a row view just made */
    public void initialize(View target, int position) {
        bind(target, position);
    }

    /** for a recycled row view, now showing another position */
    public void updateConvertView(View target, int position) {
        bind(target, position);
    }

    private void bind(View target, int position) {
        // The adapter names the SwipeLayout's id for this position; when the row has no such view,
        // or it is not a SwipeLayout, the row is left untouched.
        View v = target.findViewById(mSwipeAdapter.getSwipeLayoutResourceId(position));
        if (!(v instanceof SwipeLayout)) {
            return;
        }
        SwipeLayout layout = (SwipeLayout) v;
        RowWatcher watcher = mWatchers.get(layout);
        if (watcher == null) {
            watcher = new RowWatcher();
            mWatchers.put(layout, watcher);
            layout.addSwipeListener(watcher);
        }
        // The position must be set before the open or close below, because those can fire onOpen
        // or onClose on this watcher. Example: a view open at position 3 is rebound to 7 in Single
        // mode; close(false) fires onClose with position 7, and since mOpenPosition is 3, position
        // 3 stays open.
        watcher.position = position;
        mShownLayouts.add(layout);
        if (isOpen(position)) {
            // open(false) and close(false) jump straight to place without animating.
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    @Override
    public void openItem(int position) {
        if (mMode == Mode.Multiple) {
            // Set.add returns false when the position is already open, so no needless refresh
            // happens.
            if (!mOpenPositions.add(position)) {
                return;
            }
        } else {
            if (mOpenPosition == position) {
                return;
            }
            mOpenPosition = position;
        }
        // Example in Single mode: with 2 open, openItem(5) sets mOpenPosition to 5 and the refresh
        // rebinds rows, closing the one at 2 and opening the one at 5.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void closeItem(int position) {
        if (mMode == Mode.Multiple) {
            if (!mOpenPositions.remove(position)) {
                return;
            }
        } else {
            if (mOpenPosition != position) {
                return;
            }
            mOpenPosition = INVALID_POSITION;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        // Walks a copy, so the loop is unaffected if a listener changes the set while rows close.
        for (SwipeLayout s : new ArrayList<>(mShownLayouts)) {
            if (s != layout) {
                // An animated close; when it ends, the layout reports onClose to its own watcher,
                // which clears that position.
                s.close();
            }
        }
    }

    @Override
    public boolean isOpen(int position) {
        if (mMode == Mode.Multiple) {
            return mOpenPositions.contains(position);
        }
        return mOpenPosition == position;
    }

    @Override
    public Mode getMode() {
        return mMode;
    }

    @Override
    public void setMode(Mode mode) {
        mMode = mode;
        // Both stores are cleared whatever the new mode, so every open position is forgotten and
        // each shown row is shut instantly.
        mOpenPositions.clear();
        mOpenPosition = INVALID_POSITION;
        for (SwipeLayout s : new ArrayList<>(mShownLayouts)) {
            s.close(false);
        }
    }

    @Override
    public List<Integer> getOpenItems() {
        if (mMode == Mode.Multiple) {
            return new ArrayList<>(mOpenPositions);
        }
        if (mOpenPosition == INVALID_POSITION) {
            return new ArrayList<>();
        }
        // Wrapped in an ArrayList so the caller gets a modifiable list, as in the other branches.
        return new ArrayList<>(Collections.singletonList(mOpenPosition));
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        // Reads each layout's last reported state rather than the stored positions.
        List<SwipeLayout> open = new ArrayList<>();
        for (SwipeLayout s : mShownLayouts) {
            if (s.isOpened()) {
                open.add(s);
            }
        }
        return open;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        // A layout left in the set keeps being closed by closeAllExcept and checked by
        // getOpenLayouts.
        mShownLayouts.remove(layout);
    }

    /** one per row view; follows the position the view is bound to */
    private class RowWatcher implements SwipeLayout.SwipeListener {
        int position = INVALID_POSITION;

        @Override
        public void onStartOpen(SwipeLayout layout) {
            // Closing the other rows as soon as a drag starts keeps only one row moving open in
            // Single mode.
            if (mMode == Mode.Single) {
                closeAllExcept(layout);
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (mMode == Mode.Multiple) {
                mOpenPositions.add(position);
            } else {
                closeAllExcept(layout);
                // Takes the single slot for the position this view is bound to now.
                mOpenPosition = position;
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (mMode == Mode.Multiple) {
                mOpenPositions.remove(position);
            } else if (mOpenPosition == position) {
                mOpenPosition = INVALID_POSITION;
            }
        }
    }
}
