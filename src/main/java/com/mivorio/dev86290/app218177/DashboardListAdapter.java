/*
 * Backs the dashboard list: the titles, read once from resources, fix the row count, while the
 * class names come later through register and may be fewer. getView reuses row views and fetches
 * each position's icon through IconLoader, marking the ImageView with the position it awaits.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The dashboard's rows: one per title of activity_000_titles, with the icon of the same position
 * in activity_000_icons. Icons come from IconLoader, which caches them in an LruDrawableCache and
 * hands them to an ImageViewTagTarget, so a reused row ignores the icon of its former position.
 */
public final class DashboardListAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final String[] titles;
    final IconLoader iconLoader;
    /** The screen class names of the rows, read from the provider registered by the dashboard. */
    private String[] classNames = new String[0];

    public DashboardListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        titles = context.getResources().getStringArray(R.array.activity_000_titles);
        iconLoader = new IconLoader(new LruDrawableCache(context), context);
    }

    /**
     * Reads the rows' class names from the provider; the dashboard registers itself on resume.
     */
    public final void register(ClassNamesProvider provider) {
        classNames = provider.getClassNamesArray(context);
        // Refreshes the list so that getItem sees the new names.
        notifyDataSetChanged();
    }

    /**
     * Frees the icon array once the dashboard is destroyed.
     */
    public final void release() {
        iconLoader.recycleIcons();
    }

    @Override
    public final int getCount() {
        // The row count follows the titles, not the class names, so rows exist before register is
        // called.
        return titles.length;
    }

    /**
     * The class name of the row's screen, or null for a row past the end of the class names.
     */
    @Override
    public final Object getItem(int position) {
        return position < classNames.length ? classNames[position] : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a recycled row offered by the list; a new row is inflated only when none
        // is offered.
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.dashboard_row, parent, false);
        }
        TextView titleView = (TextView) row.findViewById(R.id.dashboard_row_title);
        titleView.setText(titles[position]);

        ImageView iconView = (ImageView) row.findViewById(R.id.dashboard_row_icon);
        // The tag names the position whose icon the view waits for.
        iconView.setTag(Integer.valueOf(position));
        Drawable icon = iconLoader.loadDrawable(position, new ImageViewTagTarget(iconView, position));
        // A non-null result means the icon came back at once, so the view stops waiting and the
        // tag is cleared; a null result keeps the tag for the target to check, and
        // setImageDrawable(null) clears the recycled row's old icon meanwhile.
        if (icon != null) {
            iconView.setTag(null);
        }
        iconView.setImageDrawable(icon);
        return row;
    }
}
