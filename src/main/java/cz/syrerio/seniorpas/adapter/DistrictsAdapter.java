/*
 * Lists SeniorPasDistrict items as single-line rows in the platform's simple_list_item_1 layout,
 * each showing the district's name.
 */
package cz.syrerio.seniorpas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasDistrict;

import java.util.ArrayList;

public class DistrictsAdapter extends ArrayAdapter<SeniorPasDistrict> {
    private final Context mContext;
    private final ArrayList<SeniorPasDistrict> mItems;

    public DistrictsAdapter(Context context, ArrayList<SeniorPasDistrict> items) {
        super(context, 0, items);
        mContext = context;
        mItems = items;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        SeniorPasDistrict item = getItem(position);

        // A recycled row is reused as it is, and a new one is inflated only when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, null);
        }
        // For a null entry the text is not set, so a reused row keeps the name it last showed.
        if (item != null) {
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getName());
        }

        return convertView;
    }
}
