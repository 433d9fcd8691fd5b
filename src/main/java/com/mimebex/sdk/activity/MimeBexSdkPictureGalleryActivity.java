/*
 * Shows a single-row, horizontally scrolling gallery of pictures whose paths come from the
 * launching intent's "data" string-list extra. onCreate builds a RecyclerView in code, gives it a
 * one-span horizontal GridLayoutManager and a PictureAdapter over that list, and makes it the
 * whole content view. The adapter inflates an item layout found by name through ResourceUtils and
 * decodes each picture sampled to the screen size, or to 480x800 on larger screens. Tapping any
 * item closes the activity.
 */
package com.mimebex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mimebex.sdk.base.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class MimeBexSdkPictureGalleryActivity extends  MimeBexSdkBaseActivity {

    /**
     * Log tag.
     */
    final String TAG = MimeBexSdkPictureGalleryActivity.class.getName();

    private RecyclerView recyclerView;

    private RecyclerView.Adapter adapter;
    private GridLayoutManager layoutManager;

    /**
     * Picture paths shown in the gallery.
     */
    public List<String> pictureUrls = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Create the recycler view.
        recyclerView = new RecyclerView(this);

        Intent intent = getIntent();
        // This replaces the empty list set at the field; it becomes null if the extra is absent,
        // which getItemCount treats as zero items.
        pictureUrls = intent.getStringArrayListExtra("data");


        // Use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // One span in horizontal orientation gives a single row, with items laid out side by side.
        layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // Create recycler view adapter.
        adapter = new PictureAdapter(this, pictureUrls);

        // Bind adapter to recycler view object.
        recyclerView.setAdapter(adapter);

        // Add the recycler view to current activity.
        setContentView(recyclerView);

    }


    /**
     * Recycler view adapter class.
     */
    public class PictureAdapter extends RecyclerView.Adapter {
        private List<String> data;
        private Context mContext;

        DisplayMetrics displayMetrics;
        public PictureAdapter(Context context, List<String> pictureUrls) {
            mContext = context;
            data = pictureUrls;
            // The context is cast to Activity, so constructing the adapter with any other kind of
            // Context throws ClassCastException.
            displayMetrics = ResourceUtils.getDisplayMetrics((android.app.Activity) mContext);
        }




        @Override
        public long getItemId(int position) {
            // The item id is simply the adapter position.
            return position;
        }

        @Override
        public int getItemCount() {
            return data != null ? data.size() : 0;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createItemViewHolder(viewGroup, viewType);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // This cast holds because createItemViewHolder is the only source of holders and
            // always returns a PictureViewHolder.
            bindItemViewHolder((PictureViewHolder)viewHolder, position);
        }


        public PictureViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

            // Inflating with a null parent means the layout_* attributes on the item's root
            // element are not applied.
            View rootView = getLayoutInflater().inflate(ResourceUtils.getResourceId("layout", "mimebex_picture_gallery_item"), null);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on any picture ends the gallery and returns to the previous screen.
                    finish();
                }
            });
            return new PictureViewHolder(rootView);
        }

        public void bindItemViewHolder(PictureViewHolder vh, final int position) {
            int maxWidth = 480;
            int maxHeight = 800;
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            // Larger screens decode the picture at a capped size
            if (displayMetrics.widthPixels > maxWidth || displayMetrics.heightPixels > maxHeight) {
                width = maxWidth;
                height = maxHeight;
                Bitmap bitmap = ResourceUtils.decodeSampledBitmap(data.get(position), width, height);
                if (bitmap != null) {
                    vh.imageView.setImageBitmap(bitmap);
                } else {
                    // Clearing the image matters because holders are recycled, so a failed decode
                    // would otherwise keep showing another position's picture.
                    vh.imageView.setImageDrawable(null);
                }
            } else {
                Bitmap bitmap = ResourceUtils.decodeSampledBitmap(data.get(position), width, height);
                if (bitmap != null) {
                    vh.imageView.setImageBitmap(bitmap);
                } else {
                    vh.imageView.setImageDrawable(null);
                }
            }
        }
        public class PictureViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public PictureViewHolder(View itemView) {
                super(itemView);
                // The view id is looked up by name at runtime, so this string must match the id in
                // the item layout exactly.
                imageView = (ImageView) itemView.findViewById(ResourceUtils.getResourceId("id", "mimebex_pictrue_gallery_item_img"));
            }
        }
    }


}
