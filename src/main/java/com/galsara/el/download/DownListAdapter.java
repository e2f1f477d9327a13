/*
 * Backs a RecyclerView list of download items whose row layout depends on each item's download
 * code. getItemViewType turns the code into an ITEM_TYPE ordinal, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder fills it and wires clicks to the OnItemClickListener,
 * which must be set before rows are bound. notifyDownloadProgress and updateDownloadItem change
 * items in the caller's list in place, then redraw single rows, but only while the list is idle
 * and not laying out.
 */
package com.galsara.el.download;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevia.view.DownItemBean;
import com.peldevia.view.RingProgressBar;
import com.eldevan.elearning.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class CanDownViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public ImageView imv_download;

        public CanDownViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            imv_download = (ImageView) view.findViewById(R.id.imv_download);
        }
    }

    /**
     * Row for an item that cannot be downloaded; it never gets a click listener.
     */
    public static class NotCanDownViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public ImageView imv_download;

        public NotCanDownViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            imv_download = (ImageView) view.findViewById(R.id.imv_download);
        }
    }

    public static class DownloadingViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public TextView tv_progress;
        public RingProgressBar progress_bar;

        public DownloadingViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_progress = (TextView) view.findViewById(R.id.tv_progress);
            progress_bar = (RingProgressBar) view.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Row for a finished item; it reuses the downloading layout but always shows 100.
     */
    public static class DownFinishViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public TextView tv_progress;
        public RingProgressBar progress_bar;

        public DownFinishViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_progress = (TextView) view.findViewById(R.id.tv_progress);
            progress_bar = (RingProgressBar) view.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Maps the item's download code to a view type: "0" not downloadable, "1" downloadable, "3"
     * downloading, "4" finished. The string code and the enum ordinal differ ("0" gives ordinal
     * 1), so any reordering of ITEM_TYPE changes every view type. Any other code shows as not
     * downloadable.
     */
    @Override
    public int getItemViewType(int position) {
        // A null code from getDownload makes equals throw a NullPointerException before any branch
        // is tried.
        String item_type = mData.get(position).getDownload();
        int ordinal;
        if (item_type.equals("0")) {
            ordinal = ITEM_TYPE.ITEM_TYPE_NOT_CAN_DOWN.ordinal();
        } else if (item_type.equals("1")) {
            ordinal = ITEM_TYPE.ITEM_TYPE_CAN_DOWN.ordinal();
        } else if (item_type.equals("3")) {
            ordinal = ITEM_TYPE.ITEM_TYPE_DOWNING.ordinal();
        } else if (item_type.equals("4")) {
            ordinal = ITEM_TYPE.ITEM_TYPE_FINSHIN.ordinal();
        } else {
            ordinal = ITEM_TYPE.ITEM_TYPE_NOT_CAN_DOWN.ordinal();
        }
        return ordinal;
    }

    /**
     * The constants serve only as view type ids through their ordinals, e.g. ITEM_TYPE_DOWNING is
     * 2.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_CAN_DOWN ,
        ITEM_TYPE_NOT_CAN_DOWN ,
        ITEM_TYPE_DOWNING ,
        ITEM_TYPE_FINSHIN
    }

    /**
     * The caller's own list, not a copy; both update methods change its items in place, and
     * indexes into it are adapter positions.
     */
    private List<DownItemBean> mData;
    private Context mContext;
    private RecyclerView mDownListView;

    public DownListAdapter(Context context, List<DownItemBean> data, RecyclerView downListView) {
        this.mContext = context;
        this.mData = data;
        this.mDownListView = downListView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder mViewHolder = null;
        // viewType is always one of the four ordinals getItemViewType returns, so one branch
        // always matches.
        if (viewType == ITEM_TYPE.ITEM_TYPE_CAN_DOWN.ordinal()) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_can_down_show, parent, false);
            mViewHolder = new CanDownViewHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_NOT_CAN_DOWN.ordinal()) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_not_can_donwload, parent, false);
            mViewHolder = new NotCanDownViewHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_DOWNING.ordinal()) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_donwloading_show, parent, false);
            mViewHolder = new DownloadingViewHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_FINSHIN.ordinal()) {
            // Same layout as the downloading row; only the distinct holder class lets
            // onBindViewHolder tell the two states apart.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_donwloading_show, parent, false);
            mViewHolder = new DownFinishViewHolder(view);
        }

        return mViewHolder;
    }

    //更新数据
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        DownItemBean downItemBean = mData.get(position);
        // Holders are recycled per view type, so a NotCanDownViewHolder never carries a listener
        // left over from a downloadable row.
        if (holder instanceof CanDownViewHolder) {
            ((CanDownViewHolder) holder).tv_name.setText(downItemBean.getLe_name());
            if (onItemClickListener != null) {
                // position is fixed at bind time; the click reads mData at that index when it
                // happens, so the item reported is whichever sits there then.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onDownItem(holder.itemView,position,mData.get(position));
                    }
                });
            }
        }
        if (holder instanceof NotCanDownViewHolder) {
            ((NotCanDownViewHolder) holder).tv_name.setText(downItemBean.getLe_name());
        }
        if (holder instanceof DownloadingViewHolder) {
            ((DownloadingViewHolder) holder).tv_name.setText(downItemBean.getLe_name());
            ((DownloadingViewHolder) holder).progress_bar.setProgress(downItemBean.getProgress());
            ((DownloadingViewHolder) holder).tv_progress.setText(downItemBean.getProgress()+"%");
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onCancleDownItem(holder.itemView,position,mData.get(position));
                    }
                });
            }
        }
        if (holder instanceof DownFinishViewHolder) {
            ((DownFinishViewHolder) holder).tv_name.setText(downItemBean.getLe_name());
            ((DownFinishViewHolder) holder).progress_bar.setProgress(100);
            ((DownFinishViewHolder) holder).tv_progress.setText("100%");
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onCancleDownItem(holder.itemView,position,mData.get(position));
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    //item的点击事件自定义接口
    public interface OnItemClickListener
    {
        /**
         * 待下载item点击事件
         * @param view
         * @param position
         */
        void onDownItem(View view, int position,DownItemBean downItemBean);

        /**
         * 正在下载和已完成点击事件
         * @param view
         * @param position
         */
        void onCancleDownItem(View view, int position,DownItemBean downItemBean);
    }
    private OnItemClickListener onItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * 通知listview更新下载进度
     * @param downPoregress
     */
    public void notifyDownloadProgress(HashMap<Long,Integer> downPoregress) {
        // Each map entry is a download id with its percentage, and every entry is matched against
        // every item by getDownloadId. For example {42 → 100} sets the code of the item with
        // download id 42 to "4", so the rebind moves it to the finished layout; {42 → 37} only
        // stores 37 as its progress.
        int mDownListViewCount = getItemCount();
        Iterator iterator = downPoregress.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<Long, Integer> entry = (Map.Entry<Long, Integer>)iterator.next();
            for (int i = 0; i < mDownListViewCount; i++) {
                if (mData.get(i).getDownloadId() == entry.getKey()) {
                    int progress = entry.getValue();
                    if (progress == 100) {
                        mData.get(i).setDownload("4");
                    } else {
                        //刷新进度条的显示
                        mData.get(i).setProgress(progress);
                    }
                    try {
                        // notifyItemChanged throws while the list scrolls or computes layout, so
                        // the redraw is skipped then; the item is already changed and shows the
                        // new state the next time it is bound.
                        if(mDownListView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !mDownListView.isComputingLayout()){
                            notifyItemChanged(i);
                        }else{
                            Log.e("sen", "adapter不更新");
                        }
                    } catch (Exception e){

                    }
                }
            }
        }
    }

    /**
     * 刷新升级的数据
     * @param downItemBean
     */
    public void updateDownloadItem(DownItemBean downItemBean) {
        // getLindex is taken as the item's position in the list; an index out of range throws
        // here, before the try, so it is not caught.
        DownItemBean item = mData.get(downItemBean.getLindex());
        // Only the code and download id are copied; progress stays as it was, and a new code
        // changes the row's view type on the next bind.
        item.setDownload(downItemBean.getDownload());
        item.setDownloadId(downItemBean.getDownloadId());
        try {
            if(mDownListView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !mDownListView.isComputingLayout()){
                notifyItemChanged(downItemBean.getLindex());
            }
        } catch (Exception e) {
            
        }
    }
}
