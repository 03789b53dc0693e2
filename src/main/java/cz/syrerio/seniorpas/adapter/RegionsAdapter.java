/*
 * Lists SeniorPasRegion items as single-line rows in the platform's simple_list_item_1 layout,
 * each showing the region's name, and can look a region up by id in the list it was given.
 */
package cz.syrerio.seniorpas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasRegion;

import java.util.ArrayList;

public class RegionsAdapter extends ArrayAdapter<SeniorPasRegion> {
    private final Context mContext;
    private final ArrayList<SeniorPasRegion> mItems;

    public RegionsAdapter(@NonNull Context context, ArrayList<SeniorPasRegion> items) {
        super(context, 0, items);
        mContext = context;
        mItems = items;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        SeniorPasRegion item = getItem(position);

        // A recycled row is reused, and a new one is inflated only when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, null);
        }
        if (item != null) {
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getName());
        }

        return convertView;
    }

    /**
     * Scans the list in order and returns the first region whose id matches, or null when none
     * does; for example, with ids 1, 4, 7, asking for 4 returns the second region and asking for 5
     * returns null.
     */
    public SeniorPasRegion getRegionById(int id) {
        for (SeniorPasRegion region : mItems) {
            if (region.getId() == id) {
                return region;
            }
        }
        return null;
    }
}
