/*
 * Lists question types by name in rows inflated from a named layout, reusing recycled rows through
 * a holder kept in the view tag.
 */
package com.mimebex.sdk.base.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimebex.sdk.activity.MimeBexSdkCustomerServiceListActivity;
import com.mimebex.sdk.base.entity.QuestionType;
import com.mimebex.sdk.base.utils.ResourceUtils;

import java.util.List;

public class QuestionTypeAdapter extends FooterListAdapter<QuestionType> {

    MimeBexSdkCustomerServiceListActivity activity;

    public QuestionTypeAdapter(Activity activity, List<QuestionType> data, int pageIndex, LinearLayout emptyView) {
        super(activity, data, pageIndex, emptyView);
        // The activity must be a MimeBexSdkCustomerServiceListActivity or the cast throws.
        this.activity = (MimeBexSdkCustomerServiceListActivity) activity;
    }

    @Override
    public View getItemView(int i, View view, ViewGroup viewGroup) {
        TypeViewHolder holder = null;
        // A null view means no row to recycle, so the layout is inflated and its title view looked
        // up once and stored in the tag.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(
                    ResourceUtils.getResourceId("layout", "mimebex_customer_service_type_item"), null);
            holder = new TypeViewHolder();
            holder.titleView = (TextView) view.findViewById(ResourceUtils.getResourceId(
                    "id", "mimebex_customer_service_type_item_title"));
            view.setTag(holder);
        } else {
            holder = (TypeViewHolder) view.getTag();
        }
        QuestionType item = getItem(i);
        // Only the type's name is shown; other fields of QuestionType are not used here.
        holder.titleView.setText(item.name);
        return view;
    }

    @Override
    public void loadMore() {
        // Returns at once; this adapter never fetches more types on its own.
        return;
    }

    /**
     * Cached in the row's tag to skip the lookup on recycled rows.
     */
    static class TypeViewHolder {
        TextView titleView;
    }
}
