/*
 * Binds a list of AMap PoiItem entries to rows that show each item's title and snippet, and passes
 * row clicks, with the view, position and item, to an optional listener. The list is held by
 * reference, so changes made to it appear once the adapter is told to refresh.
 */
package com.galsara.el.map;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.eldevan.elearning.R;

import java.util.ArrayList;

/**
 * 地点列表适配器：名称与地址，点击回调所选地点
 */
public class MapPOIAdapter extends RecyclerView.Adapter<MapPOIAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onClickItem(View view, int position, PoiItem item);
    }

    private Activity mActivity;
    private ArrayList<PoiItem> mPoiItems;
    private OnItemClickListener mOnItemClickListener;

    public MapPOIAdapter(Activity activity, ArrayList<PoiItem> poiItems) {
        this.mActivity = activity;
        this.mPoiItems = poiItems;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the row gets the parent's layout
        // params and RecyclerView adds it itself.
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.map_item_poi, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final PoiItem item = mPoiItems.get(position);
        holder.title.setText(item.getTitle());
        holder.text.setText(item.getSnippet());
        // A new click listener is set on each bind and captures the position and item as they were
        // at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; clicks do nothing until one is set.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClickItem(v, position, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null.
        return mPoiItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder and reused on every bind.
            title = (TextView) itemView.findViewById(R.id.item_title);
            text = (TextView) itemView.findViewById(R.id.item_text);
        }
    }
}
