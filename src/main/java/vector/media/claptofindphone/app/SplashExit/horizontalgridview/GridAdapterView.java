/*
 * Base for horizontally scrolling adapter views: subclasses build the item views in setAdapter and
 * report taps through the listener held here.
 */
package vector.media.claptofindphone.app.SplashExit.horizontalgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * A horizontally scrolling view of an adapter's items that reports taps on them.
 */
public abstract class GridAdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(GridAdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Package-private so subclasses in this package read it when an item is tapped; TwoWayGridView
     * skips the call while it is null.
     */
    OnItemClickListener onItemClickListener;

    public GridAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public abstract void setAdapter(T adapter);
}
