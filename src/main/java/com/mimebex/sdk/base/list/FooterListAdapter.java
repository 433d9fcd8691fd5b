/*
 * Base ListView adapter that keeps the list data and manages a separate footer layout for paged
 * loading. Subclasses supply each row through getItemView and the next-page request through
 * loadMore. When the last row is bound, getView compares pageIndex with pageCount. If they are
 * equal it shows an end view; otherwise it requests more and shows a loading view.
 */
package com.mimebex.sdk.base.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.mimebex.sdk.base.utils.ResourceUtils;

import java.util.List;

/**
 * 默认带上拉页脚的适配器
 */
public abstract class FooterListAdapter<T> extends BaseAdapter{
	
	/**
	 * 数据
	 */
	public List<T> data;
	
	/**
	 * 当前页
	 */
	public int pageIndex=1;
	/**
	 * 总页数
	 */
	public int pageCount=1;
	
	protected Activity activity;
	protected LinearLayout footerLayout;
	
	/**
	 * Both ids stay 0 when the four-argument constructor is used, so getView then only clears the
	 * footer and adds nothing.
	 */
	protected int loadingLayoutRes;
	protected int endLayoutRes;
	
	
	/**
	 * 构造方法(带上拉后的加载状态资源id)
	 */
	public FooterListAdapter(Activity context, List<T> list , int index , LinearLayout view, int loadingRes, int endRes)
	{
		this.activity = context;
		this.data = list;
		this.pageIndex = index;
		footerLayout = view;
		this.loadingLayoutRes = loadingRes;
		this.endLayoutRes = endRes;
	}
	
	
	/**
	 * 构造方法(不带上拉后的加载状态资源id)
	 */
	public FooterListAdapter(Activity context, List<T> list , int index , LinearLayout view)
	{
		this.activity = context;
		this.data = list;
		this.pageIndex = index;
		footerLayout = view;
	}
	
	
	/**
	 * 上拉处理
	 */
	public abstract void loadMore();
	
	/**
	 * 根据索引获取项目实体
	 */
	@Override
	public T getItem(int position) {
		return data.get(position);
	}
	
	/**
	 * 根据索引获取项目Id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 获取项目总数
	 */
	@Override
	public int getCount() {
		// Null or empty data both give 0, so the list shows no rows and getView is not reached.
		return data != null && data.size() > 0 ? data.size() : 0;
	}

	/**
	 * 根据索引获取项目显示视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//最后一项（上拉）
		if((data.size()-1) == position)
		{
			//最后一页
			if(pageIndex == pageCount )
			{
				if(footerLayout!=null)
				{
					// Clearing first keeps the footer to one state view, so the end view replaces
					// a loading view left from an earlier page.
					footerLayout.removeAllViews();
					if(endLayoutRes!=0)
						footerLayout.addView(ResourceUtils.createEndView(activity, endLayoutRes),
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
				}
			}
			else
			{
				//上拉加载
				loadMore();
				// Example: pageIndex 2 with pageCount 5 lands here, and loadMore runs each time
				// the last row is bound until the two are equal.
				if(footerLayout!=null)
				{
					footerLayout.removeAllViews();
					if(loadingLayoutRes!=0)
						footerLayout.addView(ResourceUtils.createLoadingView(activity, loadingLayoutRes),
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
				}
			}
		}
		return getItemView(position,convertView,parent);
	}

	public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
