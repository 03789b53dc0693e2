/*
 * Shows SeniorPasBranch items in a RecyclerView, one item_branch row each, with name, address,
 * discounts and an optional distance, and passes row taps back to the caller. onCreateViewHolder
 * inflates a row and gives the listener to a BranchViewHolder, which makes itself that row's click
 * handler. onBindViewHolder then fills the holder from the list entry at the same position. The
 * list given to the constructor is kept by reference and supplies both the item count and every
 * bound row.
 */
package cz.syrerio.seniorpas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranch;
import cz.syrerio.app.utils.FormatHelper;
import cz.syrerio.seniorpas.R;
import cz.syrerio.seniorpas.utils.SeniorPasHelper;

import java.util.ArrayList;

public class BranchesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Theme mTheme;
    private final ArrayList<SeniorPasBranch> mBranches;
    private final RecyclerViewClickListener mListener;

    public BranchesAdapter(Context context, ArrayList<SeniorPasBranch> branches, Theme theme, RecyclerViewClickListener listener) {
        mBranches = branches;
        mTheme = theme;
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_branch, parent, false);
        return new BranchViewHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SeniorPasBranch branch = mBranches.get(position);
        // The cast holds because onCreateViewHolder creates nothing but BranchViewHolder.
        setBranchHolder((BranchViewHolder) holder, position, branch);
    }

    @Override
    public int getItemCount() {
        return mBranches.size();
    }

    private void setBranchHolder(BranchViewHolder holder, int position, SeniorPasBranch branch) {
        holder.name.setText(branch.getName());
        holder.address.setText(SeniorPasHelper.getAddress(branch));
        holder.discounts.setText(SeniorPasHelper.getDiscounts(branch, false));
        // BranchesFragment sets a distance only when it has a user location and the branch has
        // both coordinates, so a branch may arrive here with no distance.
        if (branch.getDistance() != null) {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(holder.itemView.getContext().getString(R.string.branch_distance, FormatHelper.floatToString(branch.getDistance(), 10.0f)));
        } else {
            // INVISIBLE still reserves the view's space, so rows keep the same layout whether or
            // not a distance is shown.
            holder.distance.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds the row's four text views, looked up once per inflated row, and sends taps on the
     * whole row to the listener.
     */
    public static class BranchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView address;
        TextView discounts;
        TextView distance;
        private final RecyclerViewClickListener mListener;

        BranchViewHolder(@NonNull View itemView, RecyclerViewClickListener listener) {
            super(itemView);
            name = itemView.findViewById(R.id.branch_name);
            address = itemView.findViewById(R.id.branch_address);
            discounts = itemView.findViewById(R.id.branch_discounts);
            distance = itemView.findViewById(R.id.branch_distance);
            mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is the adapter position, so the caller can index the same list it gave
            // the adapter.
            mListener.onClick(v, getAdapterPosition());
        }
    }

    public interface RecyclerViewClickListener {
        void onClick(View view, int position);
    }
}
