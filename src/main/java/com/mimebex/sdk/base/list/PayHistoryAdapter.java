/*
 * Fills rows of a paged payment-history list. Each row shows price, base coins, an optional reward
 * line, and the send time split into a date part and a time part, on alternating white and grey
 * backgrounds. loadMore forwards to the history activity's loadNextPage. The base adapter's
 * last-row check is therefore what asks that activity for the next page.
 */
package com.mimebex.sdk.base.list;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimebex.sdk.activity.MimeBexSdkPayHistoryActivity;
import com.mimebex.sdk.base.entity.PayHistoryInfoDetail;
import com.mimebex.sdk.base.utils.ResourceUtils;

import java.util.List;

public class PayHistoryAdapter extends FooterListAdapter<PayHistoryInfoDetail>{
	
	MimeBexSdkPayHistoryActivity payHistoryActivity;
	
	public PayHistoryAdapter(Activity activity, List<PayHistoryInfoDetail> list, int pageIndex, LinearLayout footerLayout)
	{
		super(activity, list, pageIndex, footerLayout);
		// The activity must be a MimeBexSdkPayHistoryActivity, or this cast throws.
		payHistoryActivity = (MimeBexSdkPayHistoryActivity)activity;
	}
	
	/**
	 * Holds the six child views of a row, looked up once when the row is inflated and reused
	 * through its tag.
	 */
	static class PayHistoryViewHolder
    {
		TextView priceText;							//金额
		TextView gameCoinsText;						//基础游戏币
        LinearLayout rewardsLayout;					//赠送游戏币布局
		TextView rewardsText;                       //赠送游戏币
		TextView dateText;                          //日期
		TextView timeText;                          //时间
    }
	
	/**
	 * 上拉时的处理
	 */
	@Override
	public void loadMore() {
		// Reached from FooterListAdapter.getView when the last row is bound while pageIndex
		// differs from pageCount.
		payHistoryActivity.loadNextPage();
	}
	
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		
		PayHistoryViewHolder holder;
		
		if(null==convertView)
        {
            convertView = payHistoryActivity.getLayoutInflater()
            		.inflate(ResourceUtils.getResourceId("layout", "mimebex_pay_history_item"), null);
            holder = new PayHistoryViewHolder();
            holder.priceText = (TextView) convertView.findViewById(ResourceUtils.getResourceId("id","mimebex_pay_history_item_price"));
            holder.gameCoinsText = (TextView) convertView.findViewById(ResourceUtils.getResourceId("id","mimebex_pay_history_item_d"));
            holder.rewardsLayout = (LinearLayout) convertView.findViewById(ResourceUtils.getResourceId("id","mimebex_pay_history_item_addcoins"));
            holder.rewardsText = (TextView) convertView.findViewById(ResourceUtils.getResourceId("id","mimebex_pay_history_item_d2"));
            holder.dateText = (TextView) convertView.findViewById(ResourceUtils.getResourceId("id","mimebex_pay_history_item_time_a"));
            holder.timeText = (TextView) convertView.findViewById(ResourceUtils.getResourceId("id","mimebex_pay_history_item_time_b"));
            convertView.setTag(holder);
        }else{
        	holder = (PayHistoryViewHolder) convertView.getTag();
        }
		
		PayHistoryInfoDetail historyInfo = getItem(position);
		
		// The background is set on every bind because a recycled row keeps the colour of its last
		// position; even positions are white, odd ones grey.
		if(position%2==0)
			convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		else
			convertView.setBackgroundColor(Color.parseColor("#EAEAEA"));
		
		holder.priceText.setText(historyInfo.currency+historyInfo.amount);
		int gifCoins = 0;
		// An empty, missing or non-numeric rewards value leaves gifCoins at 0, which hides the
		// reward row below.
		try{
			if(!TextUtils.isEmpty(historyInfo.rewards))
				gifCoins = Integer.parseInt(historyInfo.rewards);
		}catch(NumberFormatException e){
			gifCoins = 0;
		}
		holder.gameCoinsText.setText(historyInfo.game_coins);
		
		if(gifCoins > 0){
			// Pads rewards with two non-breaking spaces for each character it is shorter than
			// game_coins, rendered as HTML so the spaces are kept. Example: game_coins "1000" and
			// rewards "50" give a difference of 2 and four entities. A negative difference adds
			// none.
			int difference = historyInfo.game_coins.length() - historyInfo.rewards.length();
			String rewards = historyInfo.rewards;
			for(int i=0; i<difference; i++){
				rewards+="&nbsp;&nbsp;";
			}
			holder.rewardsText.setText(Html.fromHtml(rewards));
			holder.rewardsLayout.setVisibility(View.VISIBLE);
		}else{
			holder.rewardsLayout.setVisibility(View.GONE);
		}
		
		// send_time is in seconds and is multiplied to get milliseconds. The "HH" pattern gives a
		// 24-hour clock. The text is split at the first space into date and time.
		String historyDate = DateFormat.format("yyyy-MM-dd HH:mm:ss",Long.valueOf(historyInfo.send_time)*1000).toString();
		// indexOf finds the one space the pattern puts between date and time, so dateText gets the
		// yyyy-MM-dd part and timeText the HH:mm:ss part.
		holder.dateText.setText(historyDate.substring(0, historyDate.indexOf(" ")));
		holder.timeText.setText(historyDate.substring(historyDate.indexOf(" ")+1));
		return convertView;
	}
}
