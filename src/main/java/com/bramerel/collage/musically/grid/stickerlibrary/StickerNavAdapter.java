/*
 * Supplies rows for a list of sticker categories from a fixed array, showing each item's title and
 * icon, plus a badge when it is marked new. Rows are inflated once and then reused, with their
 * child views cached in a ViewHolder stored as the row's tag.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

public class StickerNavAdapter extends BaseAdapter {

    Context context;
    StickerNavItem stickers[];


    static class ViewHolder {

        ImageView badgeView;
        TextView labelView;
        ImageView iconView;

    }

    /**
     * The context must be an Activity, since getView casts it to reach a layout inflater.
     */
    public StickerNavAdapter(Context context, StickerNavItem stickers[]) {
        this.context = context;
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers.length;
    }

    @Override
    public Object getItem(int position) {
        return stickers;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a fresh row needs inflating and view lookups; a recycled row already carries its
        // holder in the tag.
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_sticker_nav_list, parent, false);
            holder = new ViewHolder();
            holder.labelView = convertView.findViewById(R.id.nav_list_text);
            holder.iconView = convertView.findViewById(R.id.nav_list_image);
            holder.badgeView = convertView.findViewById(R.id.nav_list_new_badge);
            convertView.setTag(holder);
        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }


        holder.labelView.setText(stickers[position].title);
        holder.iconView.setImageResource(stickers[position].iconRes);

        if ("HeartCrownPhotoEditor".equals("FontStudioOverlay") && position == 0) {
            int color = ContextCompat.getColor(context, R.color.black_30);
            holder.iconView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        // INVISIBLE rather than GONE keeps the badge's space, so rows with and without the badge
        // lay out alike.
        if (stickers[position].isNew) {
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
