/*
 * Binds payment methods to rows of the top-up screen. Each PayInfoList item carries a list of
 * amount options plus curIndex, and the row shows the option at curIndex. That row has an icon
 * chosen by pay_way, the coin total and the display price. When the pay activity holds original
 * coins or an original amount that differ, those originals appear struck through beside them. The
 * comparison values are read from fields of MimeBexSdkPayActivity. A disabled label appears for
 * methods flagged disable.
 */
package com.mimebex.sdk.base.list;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimebex.sdk.activity.MimeBexSdkPayActivity;
import com.mimebex.sdk.base.entity.PayInfoDetail;
import com.mimebex.sdk.base.entity.PayInfoList;
import com.mimebex.sdk.base.utils.ResourceUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * 充值方式列表适配器
 *
 */
public class PayWayAdapter extends FooterListAdapter<PayInfoList>{
	
	MimeBexSdkPayActivity payActivity;
	
	public PayWayAdapter(Activity activity, List<PayInfoList> list, int pageIndex, LinearLayout footerLayout)
	{
		super(activity, list, pageIndex, footerLayout);
		// The activity must be a MimeBexSdkPayActivity, or this cast throws.
		payActivity = (MimeBexSdkPayActivity)activity;
	}
	
	/**
	 * Holds child views looked up once per inflated row and reused through the row tag.
	 */
	static class PayWayViewHolder
    {
        TextView backgroundText;                       //图标
        LinearLayout coinsLayout;                      //游戏币
        TextView realCoinsText;                        //真实游戏币
        TextView gameCoinsText;                        //显示的游戏币
        TextView realAmountText;                       //真实金额
        TextView gameAmountText;                   	   //显示的金额
        TextView selectedText;                         //选中状态
        TextView disableText;                          //禁用
    }
	
	/**
	 * 上拉时的处理
	 */
	@Override
	public void loadMore() {
		
	}
	
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		
		PayWayViewHolder holder;
		if(null==convertView)
        {
            convertView = payActivity.getLayoutInflater()
            		.inflate(ResourceUtils.getResourceId("layout", "mimebex_payway_item"), null);
            holder = new PayWayViewHolder();

            holder.backgroundText = (TextView) convertView.findViewById(ResourceUtils.getResourceId("id","mimebex_payway_item_bg"));

            holder.coinsLayout = (LinearLayout) convertView.findViewById(ResourceUtils.getResourceId("id","mimebex_payway_item_coins_layout"));
            holder.realCoinsText = (TextView) convertView.findViewById(ResourceUtils.getResourceId("id","mimebex_payway_item_coins_real"));
            holder.gameCoinsText = (TextView) convertView.findViewById(ResourceUtils.getResourceId("id","mimebex_payway_item_coins_game"));

            holder.realAmountText = (TextView) convertView.findViewById(ResourceUtils.getResourceId("id","mimebex_payway_item_amount_real"));
            holder.gameAmountText = (TextView) convertView.findViewById(ResourceUtils.getResourceId("id","mimebex_payway_item_amount_game"));
            holder.selectedText = (TextView) convertView.findViewById(ResourceUtils.getResourceId("id","mimebex_payway_item_selected"));
            holder.disableText = (TextView) convertView.findViewById(ResourceUtils.getResourceId("id","mimebex_payway_item_disable"));
            convertView.setTag(holder);
            
        }else{
        	holder = (PayWayViewHolder) convertView.getTag();
        }

		//充值方式信息
		PayInfoList payInfo = getItem(position);
		
		//充值方式中金额列表中的当前选中项
		PayInfoDetail amountInfo = payInfo.list.get(payInfo.curIndex);
		// curIndex must be a valid index into payInfo.list; the icon is looked up by the name
		// mimebex_payway_ followed by pay_way.
		holder.backgroundText.setBackgroundResource(ResourceUtils.getResourceId("drawable","mimebex_payway_"+payInfo.pay_way));
		
		// game_coins must be an integer string, and a non-empty price_discount is added to it.
		// Example: "100" and "20" show 120.
		int gameCoins =  Integer.valueOf(amountInfo.game_coins);
		if(null!=amountInfo.price_discount && !TextUtils.isEmpty(amountInfo.price_discount))
			gameCoins += Integer.valueOf(amountInfo.price_discount);
		
		holder.realCoinsText.setText(""+gameCoins);
		
		// The coin block shows only when originalCoins is a non-zero number. Inside it, the
		// struck-through original is hidden when it equals the computed total, as originalCoins
		// "120" against 120.
		if(null!=payActivity.originalCoins && !TextUtils.isEmpty(payActivity.originalCoins) && Integer.valueOf(payActivity.originalCoins)!=0){
			holder.coinsLayout.setVisibility(View.VISIBLE);
			if(Integer.valueOf(payActivity.originalCoins)==gameCoins)holder.gameCoinsText.setVisibility(View.GONE);
			else{holder.gameCoinsText.setVisibility(View.VISIBLE);holder.gameCoinsText.setText(payActivity.originalCoins);holder.gameCoinsText.getPaint().setFlags(holder.gameCoinsText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);}
		}else{
			holder.coinsLayout.setVisibility(View.GONE);
		}
		
		// NumberFormat.getInstance follows the default locale. Under an English locale,
		// amount_show "1234.5" becomes "1,234.5", placed after currency_show.
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
		holder.realAmountText.setText(amountInfo.currency_show+df.format(Double.parseDouble(amountInfo.amount_show)));
		
		//默认币种的假装金额==真实金额时不显示假金额
		if(null!=payActivity.currency && null!=payActivity.originalAmount &&
				!TextUtils.isEmpty(payActivity.currency) && !TextUtils.isEmpty(payActivity.originalAmount)){
			// The original amount shows only for options in the activity's currency whose amount
			// differs numerically, so "10" and "10.0" count as equal and stay hidden.
			if(amountInfo.currency.equals(payActivity.currency) && !Double.valueOf(amountInfo.amount).equals(Double.valueOf(payActivity.originalAmount))){
				holder.gameAmountText.setVisibility(View.VISIBLE);
				holder.gameAmountText.setText(payActivity.currency+df.format(Double.parseDouble(payActivity.originalAmount)));
				holder.gameAmountText.getPaint().setFlags(holder.gameAmountText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}else{
				holder.gameAmountText.setVisibility(View.GONE);
			}
		}else{
			holder.gameAmountText.setVisibility(View.GONE);
		}
		
		// Visibility is set on both branches because a recycled row may still show the state of
		// the item it last held.
		if(payInfo.disable)
		{
			holder.disableText.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.disableText.setVisibility(View.GONE);
		}
		
		return convertView;
	}
}
