/*
 * Supplies the navigation drawer's rows from two parallel resources, a string array of labels and
 * a typed array of icons, matched by position. getView builds each row from those two resources.
 * showSignIn and showSignOut rewrite the last label in place.
 */
package com.eltero.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltero.camper.R;

public class NavDrawerAdapter extends BaseAdapter {


    private final String[] items;
    /**
     * Indexed with the same positions as items. An entry without a resource yields -1 in getView.
     */
    private final TypedArray icons;
    private final Context context;


    public NavDrawerAdapter(Context context) {
        this.context = context;
        items = context.getResources().getStringArray(R.array.nav_items_primary);
        icons = context.getResources().obtainTypedArray(R.array.nav_icons_primary);

    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id only stays tied to a row while the array order stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated for every position
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = layoutInflater.inflate(R.layout.drawer_row_layout, parent, false);

        TextView label = convertView.findViewById(R.id.label);
        ImageView icon = convertView.findViewById(R.id.icon);

        label.setText(items[position]);
        // -1 is the default getResourceId returns when the entry at that position has no resource
        // id.
        icon.setImageResource(icons.getResourceId(position, -1));

        return convertView;
    }

    // The last drawer entry toggles between sign in and sign out
    public void showSignOut() {

        // The new label only appears once the list asks for that row again. With an empty items
        // array the index is -1 and this throws ArrayIndexOutOfBoundsException.
        items[items.length-1] = context.getResources().getString(R.string.sign_out);
    }

    public void showSignIn() {
        items[items.length-1] = context.getResources().getString(R.string.sign_in);
    }
}
