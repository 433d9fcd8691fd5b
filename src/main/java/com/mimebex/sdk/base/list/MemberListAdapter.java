/*
 * Binds saved member accounts to rows of a login-screen list, each row showing a name and a delete
 * control. Rows reuse inflated views through a holder kept in the view tag. Tapping delete opens a
 * confirmation dialog. Its confirm button sends the member to the login activity's handler as a
 * message with what code 100. The adapter keeps a typed reference to the login activity for
 * inflating rows and for reaching that handler.
 */
package com.mimebex.sdk.base.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimebex.sdk.activity.MimeBexSdkLoginActivity;
import com.mimebex.sdk.base.entity.MemberBaseInfo;
import com.mimebex.sdk.base.utils.ResourceUtils;

import java.util.List;

/**
 * 会员列表项目适配器
 * 
 */
public class MemberListAdapter extends FooterListAdapter<MemberBaseInfo>{
	
	MimeBexSdkLoginActivity loginActivity;
	
	public MemberListAdapter(Activity activity, List<MemberBaseInfo> list, int pageIndex, LinearLayout footerLayout)
	{
		super(activity, list, pageIndex, footerLayout);
		// The activity must be a MimeBexSdkLoginActivity, or this cast throws.
		loginActivity = (MimeBexSdkLoginActivity)activity;
	}
	
	/**
	 * Caches the two child views of a row so a recycled row skips findViewById.
	 */
	static class MemberViewHolder
    {
        TextView nameText;                  //用户名
        LinearLayout deleteButton;          //删除按钮
    }
	
	/**
	 * 上拉时的处理
	 */
	@Override
	public void loadMore() {
		
	}
	
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		MemberViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and a
		// new holder stored as its tag; otherwise the holder comes back from the tag.
		if(null==convertView)
        {
            convertView = loginActivity.getLayoutInflater()
            		.inflate(ResourceUtils.getResourceId("layout", "mimebex_login_login_user_item"), null);
            holder = new MemberViewHolder();
            holder.nameText = (TextView) convertView.findViewById(
            		ResourceUtils.getResourceId("id","mimebex_login_login_user_item_name"));
            holder.deleteButton =  (LinearLayout) convertView.findViewById(
            		ResourceUtils.getResourceId("id","mimebex_login_login_user_item_delete"));
            convertView.setTag(holder);
        }else{
        	holder = (MemberViewHolder) convertView.getTag();
        }
		final MemberBaseInfo memberInfo = this.getItem(position);
		holder.nameText.setText(memberInfo.memberName);
		// The listener is replaced on every bind so a recycled row acts on the member it now
		// shows, not the one it held before.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDeleteDialog(loginActivity,memberInfo);
			}
		});
		return convertView;
	}
	
	/**
	 * 删除会员时弹出的提示
	 */
	public static void showDeleteDialog(final MimeBexSdkLoginActivity loginActivity, final MemberBaseInfo memberInfo){
	    // The lookups below run only after setContentView, so they search the custom no-title
	    // layout rather than the default dialog content.
	    final AlertDialog dialog = new AlertDialog.Builder(loginActivity).create();
	    dialog.show();
	    
	    dialog.setContentView(ResourceUtils.getResourceId("layout", "mimebex_common_dialog_notitle"));
	    
	    TextView contentText = (TextView)dialog.findViewById(ResourceUtils.getResourceId("id","mimebex_common_dialog_notitle_content"));
	    contentText.setText(loginActivity.getResources().getString(ResourceUtils.getResourceId("string", "mimebex_login_userlist_dialog_content")));
	    
	    TextView sure = (TextView)dialog.findViewById(ResourceUtils.getResourceId("id","mimebex_common_dialog_notitle_sure"));
	    sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The message only hands the member over; the handler processes code 100 after
				// this click returns.
				Message message = new Message();
		        message.what = 100;
		        message.obj = memberInfo;
		        loginActivity.myHandler.sendMessage(message);
			}
		});
	    
	    // Cancel only closes the dialog, so no message is sent and the list stays as it is.
	    TextView cancle = (TextView)dialog.findViewById(ResourceUtils.getResourceId("id","mimebex_common_dialog_notitle_cancle"));
	    cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
}
