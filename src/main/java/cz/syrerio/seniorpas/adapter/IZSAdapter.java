/*
 * Shows SeniorPasIZS entries in a RecyclerView, one item_izs row each, with type and name, address
 * and an optional distance row, and reports row taps to a caller-supplied listener.
 * onCreateViewHolder inflates the row and gives the listener to an IZSViewHolder, which registers
 * itself as the row's click handler. onBindViewHolder fills that holder from the entry at the
 * bound position. The constructor's list is held by reference and supplies both the count and the
 * rows.
 */
package cz.syrerio.seniorpas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZS;
import cz.syrerio.app.utils.FormatHelper;
import cz.syrerio.seniorpas.R;
import cz.syrerio.seniorpas.utils.SeniorPasHelper;

import java.util.ArrayList;

public class IZSAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<SeniorPasIZS> mIZS;
    private final Theme mTheme;
    private final RecyclerViewClickListener mListener;

    public IZSAdapter(Context context, ArrayList<SeniorPasIZS> izs, Theme theme, RecyclerViewClickListener listener) {
        mIZS = izs;
        mTheme = theme;
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_izs, parent, false);
        return new IZSViewHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SeniorPasIZS izs = mIZS.get(position);
        // The cast holds because onCreateViewHolder creates nothing but IZSViewHolder.
        setIZSHolder((IZSViewHolder) holder, position, izs);
    }

    @Override
    public int getItemCount() {
        return mIZS.size();
    }

    private void setIZSHolder(IZSViewHolder holder, int position, SeniorPasIZS izs) {
        // The type goes on the first line and the name on the second, in one text view.
        holder.name.setText(izs.getType() + "\n" + izs.getName());
        holder.address.setText(SeniorPasHelper.getIZSAddress(izs));
        // The whole table row is switched, so its label is hidden along with the value.
        if (izs.getDistance() != null) {
            holder.distanceRow.setVisibility(View.VISIBLE);
            holder.distance.setText(holder.itemView.getContext().getString(R.string.izs_distance, FormatHelper.floatToString(izs.getDistance(), 10.0f)));
        } else {
            // GONE removes the row's space too, so entries without a distance are shorter; the
            // branch list instead uses INVISIBLE and keeps the space.
            holder.distanceRow.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the row's views once per inflated row and sends taps on the whole row to the
     * listener.
     */
    public static class IZSViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView address;
        TableRow distanceRow;
        TextView distance;
        private final RecyclerViewClickListener mListener;

        IZSViewHolder(@NonNull View itemView, RecyclerViewClickListener listener) {
            super(itemView);
            name = itemView.findViewById(R.id.izs_name);
            address = itemView.findViewById(R.id.izs_address);
            distanceRow = itemView.findViewById(R.id.izs_distance_holder);
            distance = itemView.findViewById(R.id.izs_distance);
            mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the adapter position so the caller can index the list it gave the adapter.
            mListener.onClick(v, getAdapterPosition());
        }
    }

    public interface RecyclerViewClickListener {
        void onClick(View view, int position);
    }
}
