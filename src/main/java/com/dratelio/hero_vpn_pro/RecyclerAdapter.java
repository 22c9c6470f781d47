/*
 * Feeds a RecyclerView of servers from a list of TempModel rows. For each row it inflates
 * item_server and fills in the flag, the country, the city and a premium label. update() swaps in
 * a copy of the given list and redraws every row. A tap on a row goes to both registered listeners
 * in turn, OnClickInterface first and then OnClickInterface2, and each is called only if it is
 * set.
 */
package com.dratelio.hero_vpn_pro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    private List<TempModel> models = new ArrayList<>();
    private OnClickInterface onClickInterface;
    private OnClickInterface2 onClickInterface2;

    public interface OnClickInterface {
        void onClick(TempModel model);
    }

    public interface OnClickInterface2 {
        void onClick(TempModel model);
    }

    public void update(List<TempModel> models) {
        // Copying means later changes to the caller's list don't reach the adapter unless update()
        // is called again. A null list throws here.
        this.models = new ArrayList<>(models);
        notifyDataSetChanged();
    }

    public void setOnClickInterface(OnClickInterface onClickInterface) {
        this.onClickInterface = onClickInterface;
    }

    public void setOnClickInterface2(OnClickInterface2 onClickInterface2) {
        this.onClickInterface2 = onClickInterface2;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final TempModel model = models.get(position);
        holder.imgFlag.setImageResource(model.flag_img);
        // Hyphens become spaces, so "New-Delhi" shows as "New Delhi". trim() drops spaces left at
        // either end, and a null name throws.
        holder.txtCountry.setText(model.getCountry_name().replaceAll("-", " ").trim());
        holder.txtCity.setText(model.getCity_name().replaceAll("-", " ").trim());
        // Only a premium value of exactly 1 shows the label. Any other number hides it and frees
        // its space in the row.
        holder.txtPremium.setVisibility(model.getPremium() == 1 ? View.VISIBLE : View.GONE);
        // The handler captures the bound model rather than the position, so a tap reports the row
        // as it was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickInterface != null) {
                    onClickInterface.onClick(model);
                }
                if (onClickInterface2 != null) {
                    onClickInterface2.onClick(model);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Looks up the four views once for each inflated row, so rebinding a recycled row doesn't
     * search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgFlag;
        TextView txtCountry, txtCity, txtPremium;

        ViewHolder(View itemView) {
            super(itemView);
            imgFlag = itemView.findViewById(R.id.imgFlag);
            txtCountry = itemView.findViewById(R.id.txtCountry);
            txtCity = itemView.findViewById(R.id.txtCity);
            txtPremium = itemView.findViewById(R.id.txtPremium);
        }
    }
}
