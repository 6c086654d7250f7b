/*
 * Shows a list of Payment entries as recharge rows with a remote icon, a count text and a price.
 * getView inflates the row layout only when no recycled row is given, caches the three child views
 * in an AlipayHolder stored as the row's tag, and rebinds that holder for each position. The icon
 * URL is a fixed host prefix followed by the entry's image value.
 */
package com.quadania.sdk.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.sdk.payment.R;
import com.quadania.sdk.payment.entity.Payment;
import com.quadania.sdk.payment.view.RemoteImageView;

import java.util.List;

public class PaymentListAdapter extends BaseAdapter {

	private List<Payment> infos;
	private LayoutInflater inflater;

	public PaymentListAdapter(Context context, List<Payment> paymentsInfo) {
		infos = paymentsInfo;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Zero for a null or empty list, so no rows are requested in that case.
		return infos != null && infos.size() > 0 ? infos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Null for a null or empty list; an out-of-range position on a non-empty list throws from
		// List.get.
		return infos != null && infos.size() > 0 ? infos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AlipayHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gsdk_lv_game_item, null);
			holder = new AlipayHolder();
			holder.mAlipay_tv_data = (TextView) convertView
					.findViewById(R.id.tv_pay_ship_name);
			holder.mAlipay_tv_money = (TextView) convertView
					.findViewById(R.id.tv_recharge_money);
			holder.mAlipay_img_icon = (RemoteImageView) convertView
					.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (AlipayHolder) convertView.getTag();
		}

		// Indexes infos without the null check used in getCount, so rows are only safe to request
		// while the list is non-null.
		final Payment datainfo = infos.get(position);
		// For a null entry nothing is rebound, so a reused row keeps its previous icon, text and
		// price.
		if (datainfo != null) {
			String img_url = "http://payment.example:8081" + datainfo.getImage();
			// 设置为默认图片
			holder.mAlipay_img_icon.setDefaultImage(R.drawable.gsdk_view_bg);
			holder.mAlipay_img_icon.setImageUrl(img_url);
			holder.mAlipay_img_icon.SetCircleImageView(false);
			holder.mAlipay_tv_data.setText(datainfo.getCount());
			// The fee is shown after a yuan sign, so a pay fee of 6 displays as "￥6".
			holder.mAlipay_tv_money.setText("￥" + datainfo.getPayFee());
		}

		return convertView;
	}

	/** 支持宝充值 */
	public final class AlipayHolder {
		RemoteImageView mAlipay_img_icon;

		TextView mAlipay_tv_data;

		/** 充值金额 */
		TextView mAlipay_tv_money;
	}

}
