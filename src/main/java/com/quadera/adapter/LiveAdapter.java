/*
 * Shows a feed of live entries, each with its content, its full creation timestamp and a share
 * button. Rows are grouped by the first ten characters of the creation date. For each row, getView
 * compares that prefix with the previous entry's and shows either the date bar or a spacer. It
 * labels the first row with a today marker when its date matches the day captured when the adapter
 * was built. The share listener is attached once per inflated row and reads its entry from the
 * button's tag, which every bind refreshes.
 */
package com.quadera.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadera.R;
import com.quadera.bean.ZhLiveBean;
import com.quadera.constant.Constant;
import com.quadera.util.UtilTool;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Live feed rows. A date bar appears only where the date changes from the row before it.
 */
public class LiveAdapter extends BaseAdapter {
	private List<ZhLiveBean> mList;
	private Context mContext;

	/**
	 * constructor for adapter
	 * 
	 * @param context
	 * @param list
	 */
	public LiveAdapter(Context context, List<ZhLiveBean> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so no row is requested until a list is supplied.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (mList == null) {
			return null;
		}
		final ZhLiveBean bean = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_live_layout, null);
			holder.txtDate = (TextView) convertView.findViewById(R.id.live_list_date);
			holder.txtDetail = (TextView) convertView.findViewById(R.id.live_list_content);
			holder.txtTime = (TextView) convertView.findViewById(R.id.live_list_time);
			holder.rlDate = (RelativeLayout)convertView.findViewById(R.id.live_rl_date);
			holder.imgShare = (ImageView) convertView.findViewById(R.id.live_list_img_share);
			holder.imgShare.setOnClickListener(new View.OnClickListener() {// 内部类
						public void onClick(View v) {
							// The click configures the shared controller held in Constant with the
							// two WeChat platforms and builds one text, the entry's content
							// followed by a newline and a fixed page address. It uses that text
							// for both the WeChat message and the Circle post, with an empty
							// title, no target URL and no image, and then opens the share panel.
							// The cast requires the adapter's context to be an Activity.
							Constant.CONTROLLER.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,
                                    SHARE_MEDIA.WEIXIN_CIRCLE);
							// 当前行的数据保存在按钮的 tag 中
							ZhLiveBean item = (ZhLiveBean) v.getTag();
							String title = "";
							String targetUrl = null;
							String shareUrl = "http://m.stockapp.example/software/";
							String content = item.getContent()  + "\n" + shareUrl;
							// 设置微信分享内容
							WeiXinShareContent weixinContent = new WeiXinShareContent();
							weixinContent.setTitle(title);
							weixinContent.setShareContent(content);
							weixinContent.setTargetUrl(targetUrl);
							weixinContent.setShareImage(null);
							Constant.CONTROLLER.setShareMedia(weixinContent);
							CircleShareContent circleMedia = new CircleShareContent();
							circleMedia.setTitle(title);
							circleMedia.setShareContent(content);
							circleMedia.setTargetUrl(targetUrl);
							circleMedia.setShareImage(null);
							Constant.CONTROLLER.setShareMedia(circleMedia);
							Constant.CONTROLLER.openShare((Activity) mContext,
									false);
						}
					});
			holder.spaceView = (TextView) convertView.findViewById(R.id.live_space_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, not only on inflation, so a recycled row's share button always shares
		// the entry currently shown in it.
		holder.imgShare.setTag(bean);

		// Every createDate needs at least ten characters, because substring(0, 10) is taken from
		// it on each bind.
		if (position == 0) {
			holder.rlDate.setVisibility(View.VISIBLE);
			// today uses the yyyy-MM-dd pattern, so the marker appears only when createDate starts
			// with the current day written in that same form.
			if (dateCompare(bean.getCreateDate().substring(0, 10), today)) {
				holder.txtDate.setText(bean.getCreateDate().substring(0, 10) + " 今天");
			} else {
				holder.txtDate.setText(bean.getCreateDate().substring(0, 10));
			}
			// Later rows with the same date as the row before them hide the bar and show the
			// spacer instead.
			date = bean.getCreateDate().substring(0, 10);
			holder.spaceView.setVisibility(View.GONE);
		} else {
			// The row before, not the row bound last: rows are bound upwards too when scrolling up.
			date = mList.get(position - 1).getCreateDate().substring(0, 10);
			if (dateCompare(date, bean.getCreateDate().substring(0, 10))) {
				holder.rlDate.setVisibility(View.GONE);
				holder.spaceView.setVisibility(View.VISIBLE);
			} else {
				holder.rlDate.setVisibility(View.VISIBLE);
				holder.txtDate.setText(bean.getCreateDate().subSequence(0, 10));
				date = bean.getCreateDate().substring(0, 10);
				holder.spaceView.setVisibility(View.GONE);
			}
		}
		holder.txtDetail.setText(bean.getContent());
		holder.txtTime.setText(bean.getCreateDate());
		return convertView;
	}

	/**
	 * Returns true only when neither string is rejected by UtilTool.isNull and the two are equal;
	 * a missing date on either side therefore shows the date bar and never adds the today marker.
	 */
	private boolean dateCompare(String str1, String str2) {
		boolean flag = false;
		if (!UtilTool.isNull(str1) && !UtilTool.isNull(str2)) {
			if (str1.equals(str2)) {
				flag = true;
			}
		}
		return flag;
	}

	static class ViewHolder {
		TextView txtDate; // 日期
		TextView txtDetail; // 內容
		TextView txtTime; // 時間
		RelativeLayout rlDate; // 日期栏
		ImageView imgShare; // 分享
		TextView spaceView;
	}

	private String date = "";
	/**
	 * Fixed when the adapter is created, so an adapter kept past midnight goes on marking the
	 * earlier day as today.
	 */
	private String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
}
