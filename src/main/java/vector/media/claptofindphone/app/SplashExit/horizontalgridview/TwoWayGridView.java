/*
 * Lays out every item view of an adapter side by side in one row inside the scroll view. A tap on
 * an item goes to the listener with the item's position and id.
 */
package vector.media.claptofindphone.app.SplashExit.horizontalgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * One row of the adapter's item views; a tap on one calls the item click listener with its
 * position.
 */
public class TwoWayGridView extends GridAdapterView<ListAdapter> {
    private final LinearLayout row;

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // Clearing first makes a second setAdapter replace the items rather than append to them;
        // with three items the row holds exactly three children.
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View item = adapter.getView(i, null, row);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after setAdapter still receives
                    // taps.
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(TwoWayGridView.this, item, position, adapter.getItemId(position));
                }
            });
            row.addView(item);
        }
    }
}
