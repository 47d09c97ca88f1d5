/*
 * Turns a list of MenuModel entries into list rows. A row is inflated from play_menu_item only
 * when no recycled row is given, and both its texts are always overwritten. The list is held by
 * reference, not copied, so later changes to it show once the adapter is told the data changed.
 */
package com.draterio.tv.box;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/*************************************************
 *  Rows of the channel menu: the channel's number and title
 */
public class PlayMenuListAdapter extends BaseAdapter {

    private final Context context;
    private final List<MenuModel> films;

    public PlayMenuListAdapter(Context context, List<MenuModel> films) {
        this.context = context;
        this.films = films;
    }

    @Override
    public int getCount() {
        return films.size();
    }

    @Override
    public Object getItem(int position) {
        return films.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the row's position, not MenuModel's id. BoxLauncher's item command passes
        // it on as such.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.play_menu_item, parent, false);
        }
        MenuModel menu = films.get(position);
        ((TextView) convertView.findViewById(R.id.menu_number)).setText(String.valueOf(menu.getId()));
        ((TextView) convertView.findViewById(R.id.menu_title)).setText(menu.getTitle());
        return convertView;
    }
}
