/*
 * Renders a customer-service conversation log as list rows built from one layout that holds a
 * notice section, a left section and a right section. Each row shows exactly one section, chosen
 * from content_type "-1" for notices, usertype "2" for the left side and usertype "1" for the
 * right side. Text entries become selectable; image entries load from http or https through
 * Volley, or decode a local file otherwise. Image taps call the activity's showImage, and on the
 * right side a send-status indicator lets a failed entry be retried through the activity's resend.
 */
package com.mimebex.sdk.base.list;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimebex.sdk.activity.MimeBexSdkCustomerServiceQuestionLogActivity;
import com.mimebex.sdk.base.entity.QuestionInfoLog;
import com.mimebex.sdk.base.utils.RequestQueueHolder;
import com.mimebex.sdk.base.utils.ResourceUtils;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.ImageRequest;

import java.util.List;

public class QuestionLogAdapter extends FooterListAdapter<QuestionInfoLog> {

    MimeBexSdkCustomerServiceQuestionLogActivity activity;
    /**
     * Inflated once in the constructor from the notice, right and left item layouts and kept for
     * the adapter's lifetime.
     */
    View noticeTemplateView;
    View rightTemplateView;
    View leftTemplateView;

    public QuestionLogAdapter(Activity activity, List<QuestionInfoLog> data, int pageIndex, LinearLayout emptyView) {
        super(activity, data, pageIndex, emptyView, ResourceUtils.getResourceId("layout",
                "mimebex_common_listview_foot_more"), 0);
        this.activity = (MimeBexSdkCustomerServiceQuestionLogActivity) activity;
        noticeTemplateView = this.activity.getLayoutInflater().inflate(
                ResourceUtils.getResourceId("layout", "mimebex_customer_service_q_details_item_notice"), null);
        rightTemplateView = this.activity.getLayoutInflater().inflate(
                ResourceUtils.getResourceId("layout", "mimebex_customer_service_q_details_item_right"), null);
        leftTemplateView = this.activity.getLayoutInflater().inflate(
                ResourceUtils.getResourceId("layout", "mimebex_customer_service_q_details_item_left"), null);
    }

    @Override
    @TargetApi(11)
    public View getItemView(int i, View view, ViewGroup viewGroup) {
        // Final so the click listeners created below capture this row's entry.
        final QuestionInfoLog item = getItem(i);
        QuestionLogViewHolder holder;
        // A new row inflates the combined layout and caches every sub-view in the holder; recycled
        // rows reuse the holder from the tag.
        if (view == null) {
            holder = new QuestionLogViewHolder();
            view = this.activity.getLayoutInflater().inflate(ResourceUtils.getResourceId("layout",
                    "mimebex_customer_service_q_details_item"), null);

            holder.noticeLayout = view.findViewById(ResourceUtils.getResourceId("id",
                    "mimebex_customer_service_q_details_item_notice"));

            holder.leftLayout = view.findViewById(ResourceUtils.getResourceId("id",
                    "mimebex_customer_service_q_details_item_left"));
            holder.rightLayout = view.findViewById(ResourceUtils.getResourceId("id",
                    "mimebex_customer_service_q_details_item_right"));

            holder.noticeTitle = (TextView) view.findViewById(ResourceUtils.getResourceId("id",
                    "mimebex_customer_service_q_details_item_notice_title"));

            holder.leftUsername = (TextView) view.findViewById(ResourceUtils.getResourceId("id",
                    "mimebex_customer_service_q_details_item_username_left"));
            holder.leftContent = (TextView) view.findViewById(ResourceUtils.getResourceId("id",
                    "mimebex_customer_service_q_details_item_content_word_left"));
            holder.leftImage = (ImageView) view.findViewById(ResourceUtils.getResourceId("id",
                    "mimebex_customer_service_q_details_item_content_image_local_left"));

            holder.rightUsername = (TextView) view.findViewById(ResourceUtils.getResourceId("id",
                    "mimebex_customer_service_q_details_item_username_right"));
            holder.rightContent = (TextView) view.findViewById(ResourceUtils.getResourceId("id",
                    "mimebex_customer_service_q_details_item_content_word_right"));
            holder.rightImage = (ImageView) view.findViewById(ResourceUtils.getResourceId("id",
                    "mimebex_customer_service_q_details_item_content_image_local_right"));

            // Held as LinearLayout because their children are addressed by index further down.
            holder.leftStatus = (LinearLayout) view.findViewById(ResourceUtils.getResourceId("id",
                    "mimebex_customer_service_q_details_item_content_status_left"));
            holder.rightStatus = (LinearLayout) view.findViewById(ResourceUtils.getResourceId("id",
                    "mimebex_customer_service_q_details_item_content_status_right"));
            view.setTag(holder);
        } else {
            holder = (QuestionLogViewHolder) view.getTag();
        }

        // Every branch sets all three section visibilities, since a recycled row may last have
        // shown a different kind of entry.
        if ("-1".equals(item.content_type)) {
            holder.noticeLayout.setVisibility(View.VISIBLE);
            holder.leftLayout.setVisibility(View.GONE);
            holder.rightLayout.setVisibility(View.GONE);
            // Example: content "CUSTOMERNOTICETAGCLOSEDbye" has the 23-character prefix removed
            // and shows "bye".
            if (item.content.startsWith("CUSTOMERNOTICETAGCLOSED")) {
                int index = "CUSTOMERNOTICETAGCLOSED".length();
                String title = item.content.substring(index);

                holder.noticeTitle.setText(title);
            } else {
                // Without the prefix, content must be numeric text of seconds; times 1000 gives
                // milliseconds, and other text throws NumberFormatException.
                if (Build.VERSION.SDK_INT >= 17) {
                    holder.noticeTitle.setText(DateFormat.format("yyyy-MM-dd kk:mm:ss",
                            (Long.valueOf(item.content) * 1000)));
                } else {
                    holder.noticeTitle.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss",
                            (Long.valueOf(item.content) * 1000)));
                }
            }
        } else {
            // Left side: entries with usertype "2", labelled with custom_nickname.
            if ("2".equals(item.usertype)) {
                holder.noticeLayout.setVisibility(View.GONE);
                holder.leftLayout.setVisibility(View.VISIBLE);
                holder.rightLayout.setVisibility(View.GONE);
                holder.leftUsername.setText(item.custom_nickname);
                // content_type "1" is text; long-click stays enabled on every API level.
                if ("1".equals(item.content_type)) {
                    holder.leftContent.setText(item.content);
                    holder.leftContent.setLongClickable(true);
                    // Only above API 11 is the text also made selectable.
                    if (Build.VERSION.SDK_INT > 11) {
                        holder.leftContent.setTextIsSelectable(true);
                    }
                    holder.leftContent.setVisibility(View.VISIBLE);
                    holder.leftImage.setVisibility(View.GONE);
                }
                // content_type "2" is an image; the text view is hidden so only the picture shows.
                if ("2".equals(item.content_type)) {
                    holder.leftContent.setVisibility(View.GONE);
                    holder.leftImage.setVisibility(View.VISIBLE);
                    // Only non-empty http: or https: URLs go through Volley; null, empty or other
                    // values fall back to local_img_url.
                    if (item.img_url != null&& !item.img_url.isEmpty() && (item.img_url.startsWith("http:")||item.img_url.startsWith("https:"))){
                        loadImage(activity, item.img_url, holder.leftImage);
                    }else{
                        // Retagging with the local path makes any pending Volley answer for an
                        // earlier URL fail its tag check, so it cannot overwrite this image.
                        holder.leftImage.setTag(item.local_img_url);
                        // Decoded on the calling thread, sampled toward the screen's width and
                        // height in pixels.
                        Bitmap bitmap = ResourceUtils.decodeSampledBitmap(item.local_img_url, activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
                        // A failed decode leaves whatever image the view held before.
                        if (bitmap != null) {
                            holder.leftImage.setImageBitmap(bitmap);
                            holder.leftImage.postInvalidate();
                        }
                    }
                    // A new listener on each bind replaces the earlier one, so a tap opens the
                    // entry currently shown.
                    holder.leftImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.showImage(item);
                        }
                    });
                }
            }
            // Right side: entries with usertype "1", labelled from a fixed string resource instead
            // of a nickname.
            if ("1".equals(item.usertype)) {
                holder.noticeLayout.setVisibility(View.GONE);
                holder.leftLayout.setVisibility(View.GONE);
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.rightUsername.setText(activity.getString(ResourceUtils.getResourceId("string", "mimebex_customer_notice13")));
                if ("1".equals(item.content_type)) {
                    holder.rightContent.setText(item.content);
                    holder.rightContent.setLongClickable(true);
                    if (Build.VERSION.SDK_INT > 11) {
                        holder.rightContent.setTextIsSelectable(true);
                    }
                    holder.rightContent.setVisibility(View.VISIBLE);
                    holder.rightImage.setVisibility(View.GONE);
                }
                if ("2".equals(item.content_type)) {
                    holder.rightContent.setVisibility(View.GONE);
                    holder.rightImage.setVisibility(View.VISIBLE);
                    if (item.img_url != null&& !item.img_url.isEmpty() && (item.img_url.startsWith("http:")||item.img_url.startsWith("https:"))) {
                        loadImage(activity, item.img_url, holder.rightImage);
                    }else{
                        holder.rightImage.setTag(item.local_img_url);
                        Bitmap bitmap = ResourceUtils.decodeSampledBitmap(item.local_img_url, activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
                        if (bitmap != null) {
                            holder.rightImage.setImageBitmap(bitmap);
                            holder.rightImage.postInvalidate();
                        }
                    }
                    holder.rightImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.showImage(item);
                        }
                    });
                }

                // Sent entries hide the indicator; INVISIBLE keeps its space so bubbles stay
                // aligned.
                if (QuestionInfoLog.status_ok.equals(item.status)) {
                    holder.rightStatus.setVisibility(View.INVISIBLE);
                } else {
                    holder.rightStatus.setVisibility(View.VISIBLE);
                    // Cleared first so a recycled row cannot retry an entry bound to it earlier.
                    holder.rightStatus.setOnClickListener(null);
                    // Failed entries show child 0 with the send-status drawable and hide child 1;
                    // a tap retries.
                    if (QuestionInfoLog.status_fail.equals(item.status)) {
                        holder.rightStatus.getChildAt(1).setVisibility(View.GONE);
                        holder.rightStatus.getChildAt(0).setVisibility(View.VISIBLE);
                        holder.rightStatus.getChildAt(0).setBackgroundResource(ResourceUtils.getResourceId("drawable",
                                "mimebex_customer_send_status"));
                        holder.rightStatus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The entry itself is marked as sending and the children swapped
                                // at once, so a rebind before resend reports back still shows the
                                // sending state.
                                item.status = QuestionInfoLog.status_sending;
                                ((LinearLayout) v).getChildAt(1).setVisibility(View.VISIBLE);
                                ((LinearLayout) v).getChildAt(0).setVisibility(View.GONE);
                                activity.resend(item);
                            }
                        });
                    }
                    // Sending entries show child 1 and hide child 0.
                    if (QuestionInfoLog.status_sending.equals(item.status)) {
                        holder.rightStatus.getChildAt(1).setVisibility(View.VISIBLE);
                        holder.rightStatus.getChildAt(0).setVisibility(View.GONE);
                    }
                }
            }
        }
        return view;
    }


    @Override
    public void loadMore() {
        // Returns at once; this adapter never fetches further entries on its own.
        return;
    }


    /**
     * Cached in the row's tag so recycled rows skip every findViewById lookup.
     */
    static class QuestionLogViewHolder {
        View noticeLayout;
        View leftLayout;
        View rightLayout;
        TextView noticeTitle;
        TextView leftUsername;
        TextView leftContent;
        ImageView leftImage;
        TextView rightUsername;
        TextView rightContent;
        ImageView rightImage;
        LinearLayout leftStatus;
        LinearLayout rightStatus;
    }


    /**
     * Volley request scaled to screen size; errors are ignored, so the view keeps its earlier
     * image. The view's tag names the picture it shows, so a late answer for a recycled row is
     * dropped.
     */
    private void loadImage(Activity context, final String url, final ImageView imageView) {
        // Set before queueing, so only the newest request for this view passes the tag check in
        // onResponse.
        imageView.setTag(url);
        ImageRequest image = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (bitmap != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                    imageView.postInvalidate();
                }
            }
        }, context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Added to the static queue held by RequestQueueHolder, which all callers share.
        RequestQueueHolder.requestQueue.add(image);
    }
}
