/*
 * Binds customer-service question entries held by a FooterListAdapter into list rows inflated from
 * a named layout. For each row, getItemView reuses a recycled view through the ItemViewHolder
 * stored in its tag. It then colours a bracketed type label and the question text differently,
 * formats the creation time, and shows the unread reply count only when it is positive. The
 * constructor casts the activity to MimeBexSdkCustomerServiceListActivity, so no other activity
 * type can be passed.
 */
package com.mimebex.sdk.base.list;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimebex.sdk.activity.MimeBexSdkCustomerServiceListActivity;
import com.mimebex.sdk.base.entity.QuestionInfo;
import com.mimebex.sdk.base.utils.ResourceUtils;

import java.util.List;

/**
 * Each row is one QuestionInfo; inflation goes through the activity kept below.
 */
public class CustomerServiceListAdapter extends FooterListAdapter<QuestionInfo> {

    MimeBexSdkCustomerServiceListActivity activity;

    public CustomerServiceListAdapter(Activity activity, List<QuestionInfo> data, int pageIndex,
                                      LinearLayout emptyView) {
        super(activity, data, pageIndex, emptyView, ResourceUtils.getResourceId("layout",
                "mimebex_common_listview_foot_more"), 0);
        this.activity = (MimeBexSdkCustomerServiceListActivity) activity;
    }

    @Override
    public View getItemView(int i, View view, ViewGroup viewGroup) {
        ItemViewHolder holder = null;
        // A null view means there is no row to recycle, so the layout is inflated and its three
        // text views are looked up once and cached in the tag; later calls for recycled rows only
        // read the tag.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(
                    ResourceUtils.getResourceId("layout", "mimebex_customer_service_list_item"), null);
            holder = new ItemViewHolder();
            holder.titleView = (TextView) view.findViewById(ResourceUtils.getResourceId(
                    "id", "mimebex_customer_service_list_item_title"));
            holder.timeView = (TextView) view.findViewById(ResourceUtils.getResourceId(
                    "id", "mimebex_customer_service_list_item_time"));
            holder.otherView = (TextView) view.findViewById(ResourceUtils.getResourceId(
                    "id", "mimebex_customer_service_list_item_other"));
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        QuestionInfo item = getItem(i);

        // Example: type name "Billing" gives the title "[Billing]", nine characters long, so with
        // content "late" the spans below cover 0 to 9 for the label and 9 to 13 for the text.
        String title = "[" + item.question_type_name + "]";
        String content = item.content;
        
        holder.titleView.setText(title + content);


        // The builder wraps exactly the text just set, so span offsets computed from title and
        // content lengths line up with it.
        SpannableStringBuilder builder = new SpannableStringBuilder(holder.titleView.getText().toString());

        ForegroundColorSpan type = new ForegroundColorSpan(Color.parseColor("#00aed9"));
        ForegroundColorSpan cont = new ForegroundColorSpan(Color.parseColor("#666666"));

        builder.setSpan(type, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // An empty content gives a zero-length second span, leaving only the label coloured.
        builder.setSpan(cont, title.length(), title.length() + (TextUtils.isEmpty(content) ? 0 : content.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.titleView.setText(builder);

        // create_time holds seconds as numeric text; multiplying by 1000 gives the milliseconds
        // DateFormat.format takes, so "60" becomes 60000 ms, and non-numeric text throws
        // NumberFormatException.
        if (Build.VERSION.SDK_INT >= 17) {
            holder.timeView.setText(DateFormat.format("yyyy-MM-dd kk:mm:ss",
                    (Long.valueOf(item.create_time) * 1000)));
        } else {
            holder.timeView.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss",
                    (Long.valueOf(item.create_time) * 1000)));
        }
        // An empty count hides the badge without parsing; otherwise the text must be an integer or
        // Integer.valueOf throws. INVISIBLE rather than GONE keeps the badge's space in the row.
        if (!TextUtils.isEmpty(item.reply_unread_count)
                && Integer.valueOf(item.reply_unread_count) > 0) {
            holder.otherView.setVisibility(View.VISIBLE);
            holder.otherView.setText(item.reply_unread_count);
        } else {
            holder.otherView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void loadMore() {
        // Returns at once; this adapter never fetches further rows on its own.
        return;
    }

    /**
     * Cached in the row's tag so recycled rows skip the findViewById lookups.
     */
    static class ItemViewHolder {
        TextView titleView;
        TextView timeView;
        TextView otherView;
    }
}
