package vector.media.claptofindphone.app.SplashExit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vector.media.claptofindphone.app.R;
import vector.media.claptofindphone.app.SplashExit.model.AppItem;

/**
 * The promoted apps' item views, each showing the app's name. The two flags say which screen
 * the list is for, the splash or the exit; both show the same item.
 */
public class AppListAdapter extends ArrayAdapter<AppItem> {

    public AppListAdapter(Context context, ArrayList<AppItem> apps, boolean forSplash, boolean forExit) {
        super(context, R.layout.app_item, apps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates R.layout.app_item and needs that layout's root to be a TextView.
        // Otherwise the cast fails.
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Replaces ArrayAdapter's default text, which would be the item's toString().
        view.setText(getItem(position).getName());
        return view;
    }
}
