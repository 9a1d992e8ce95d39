/*
 * Base list adapter for rows holding a swipe layout, with all open and close bookkeeping handed to
 * one SwipeItemMangerImpl built with this adapter. getView is final, so every row passes through
 * the manager before the subclass fills it, and each interface method forwards unchanged to the
 * manager.
 */
package syretro.delan.app.com.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import syretro.delan.app.com.widget.swip.SwipeAdapterInterface;
import syretro.delan.app.com.widget.swip.SwipeItemMangerImpl;
import syretro.delan.app.com.widget.swip.SwipeItemMangerInterface;
import syretro.delan.app.com.widget.swip.SwipeLayout;

/**
 * Adapter whose rows hold a SwipeLayout. Subclasses make the row in generateView (reusing
 * convertView when it is given) and fill it in fillValues; mItemManger keeps the open rows.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeItemMangerInterface, SwipeAdapterInterface {

    /**
     * Created in a field initializer, so it exists before any subclass constructor body runs.
     */
    protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

    /** returns convertView when it can be reused, otherwise a new row */
    public abstract View generateView(int position, View convertView, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = generateView(position, convertView, parent);
        // A view other than convertView, including one built when convertView is null, goes to
        // initialize; a reused row goes to updateConvertView with its new position.
        if (v != convertView) {
            mItemManger.initialize(v, position);
        } else {
            mItemManger.updateConvertView(v, position);
        }
        // Runs only after the manager has been given this row and position.
        fillValues(position, v);
        return v;
    }

    @Override
    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        mItemManger.closeAllExcept(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }

    @Override
    public SwipeItemMangerImpl.Mode getMode() {
        return mItemManger.getMode();
    }

    @Override
    public void setMode(SwipeItemMangerImpl.Mode mode) {
        mItemManger.setMode(mode);
    }

    @Override
    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mItemManger.removeShownLayouts(layout);
    }
}
