/*
 * Shows picture paths in a RecyclerView, marking those found in the activity's selectedPaths and
 * reporting taps with the tapped path. Each bind tags the row with its path and starts a
 * background decode in BitmapWorkerTask. While that task runs, the image view holds a
 * BitmapDownloadDrawable with no bitmap that weakly points back at the task, which is how
 * cancelPreviousLoad finds and cancels an outdated load when the view is bound to another path.
 * Decoded bitmaps are sampled toward 200 dp per side and set on the view if it is still reachable.
 */
package com.mimebex.sdk.base.list;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimebex.sdk.activity.MimeBexSdkPictureListActivity;
import com.mimebex.sdk.base.utils.DisplayUtils;
import com.mimebex.sdk.base.utils.MyImageView;
import com.mimebex.sdk.base.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class PictureListAdapter extends RecyclerView.Adapter {

    MimeBexSdkPictureListActivity activity;
    List<String> data;

    /**
     * The activity must be a MimeBexSdkPictureListActivity or the cast throws; columnCount and
     * emptyView are accepted but not kept.
     */
    public PictureListAdapter(Activity activity, List<String> data, int columnCount,
                              LinearLayout emptyView) {
        this.activity = (MimeBexSdkPictureListActivity) activity;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return data != null ? data.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns PictureViewHolder.
        bindPictureHolder((PictureViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPictureHolder(parent, viewType);
    }

    public void bindPictureHolder(PictureViewHolder holder, int position) {
        String url = data.get(position);

        holder.imageView.setTag(url);

        loadImage(url, holder.imageView);

        // Selection is read afresh on every bind, so rebinding a row after selectedPaths changes
        // updates its mark.
        if (activity.selectedPaths.contains(url)) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.INVISIBLE);
        }
        // The click listener reads this tag at tap time, so a tap reports the path bound last, not
        // the one the view was created for.
        holder.itemView.setTag(url);
    }

    /**
     * The listener is attached once per created view; because it reads both the tag and
     * itemClickListener when clicked, it stays correct after recycling and after a listener is set
     * later.
     */
    public PictureViewHolder createPictureHolder(ViewGroup parent, int viewType) {

        // 使用ViewHolder
        View itemView = activity.getLayoutInflater().inflate(
                ResourceUtils.getResourceId("layout", "mimebex_picture_list_item"), null);
        //给itemView设置监听
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, (String) v.getTag());
                }
            }
        });
        return new PictureViewHolder(itemView);
    }

    public void loadImage(final String url, final ImageView imageView) {
        // The placeholder drawable is put on the view before execute, so a rebind that happens
        // while the task runs can already find and cancel it.
        if (cancelPreviousLoad(url, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            BitmapDownloadDrawable downloadedDrawable = new BitmapDownloadDrawable(activity.getResources(),
                    null, task);
            imageView.setImageDrawable(downloadedDrawable);
            task.execute(url);
        }
    }

    /**
     * Returns false when the view already has a task for the same url, avoiding a duplicate load;
     * a task for another url is cancelled with interruption and true returned; no task also
     * returns true. Example: a view loading "a.jpg" rebound to "b.jpg" cancels task a and returns
     * true; a cancelled AsyncTask calls onCancelled instead of onPostExecute, so a's bitmap is
     * never set.
     */
    public static boolean cancelPreviousLoad(String url, ImageView imageView) {
        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        boolean result = true;
        if (bitmapWorkerTask != null) {
            if (bitmapWorkerTask.url.equals(url)) {
                result = false;
            } else {
                bitmapWorkerTask.cancel(true);
            }
        }
        return result;
    }

    /**
     * A task is found only while the placeholder is on the view; once onPostExecute sets a real
     * bitmap the drawable is replaced and null comes back, as it also does if the weakly held task
     * was collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDownloadDrawable) {
                final BitmapDownloadDrawable downloadedDrawable = (BitmapDownloadDrawable) drawable;
                return downloadedDrawable.getBitmapWorkerTask();
            }
        }

        return null;
    }

    public static class PictureViewHolder extends RecyclerView.ViewHolder {

        MyImageView imageView;
        TextView selectedView;

        public PictureViewHolder(View convertView) {
            super(convertView);
            imageView = (MyImageView) convertView.findViewById(ResourceUtils
                    .getResourceId("id", "mimebex_pictrue_list_item_img"));
            selectedView = (TextView) convertView.findViewById(ResourceUtils
                    .getResourceId("id", "mimebex_pictrue_list_item_selected"));

        }
    }

    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Weak, so a pending task does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewReference;
        /**
         * Written by decodeBitmap on the worker thread; until then it stays empty, and
         * cancelPreviousLoad compares against that.
         */
        private String url = "";

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeBitmap(params);
        }

        protected Bitmap decodeBitmap(String... params) {
            url = params[0];
            // Both requested sides are 200 dp converted to pixels through the application context.
            return ResourceUtils.decodeSampledBitmap(url,
                    DisplayUtils.dpToPx(200.0f, ResourceUtils.getAppContext()), DisplayUtils.dpToPx(200.0f, ResourceUtils.getAppContext()));
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap from a failed decode leaves the empty placeholder in place.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });

                }
            }
        }
    }

    static class BitmapDownloadDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable on screen does not keep a finished or cancelled task alive.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerReference;

        public BitmapDownloadDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerReference.get();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String data);
    }

    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    public OnItemClickListener itemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
