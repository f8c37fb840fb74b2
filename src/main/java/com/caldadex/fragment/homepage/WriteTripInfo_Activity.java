/*
 * Collects a destination, a trip length and adult and child counts. It then opens a one-to-one
 * chat session with MyConstant.kefu_2 that carries this text as a message, and closes itself. The
 * plus and minus buttons keep the counts within range and refresh their labels. The confirm button
 * goes on only when packInfo returns text.
 */
package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.uikit.SessionHelper;
import com.umeng.analytics.MobclickAgent;

public class WriteTripInfo_Activity extends Activity implements View.OnClickListener {
	private TextView tvMan, tvChild;
	/**
	 * Adults start at 1 and stay between 1 and 99; children start at 0 and stay between 0 and 99.
	 */
	private int manNum=1, childNum;
	private EditText etTravelDays,etDestination;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyTools.setTheme(this);
		this.setContentView(R.layout.act_writetripinfo);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack_writeTripinfo:
			this.finish();
			break;
		case R.id.iv_writeTI_reduce1:
			// Each button changes its count and refreshes the labels only while the count stays
			// within its range. Taps at a bound do nothing.
			if (manNum != 1) {
				manNum--;
				refleshPersonNum();
			}
			break;
		case R.id.iv_writeTI_add1:
			if (manNum != 99) {
				manNum++;
				refleshPersonNum();
			}
			break;
		case R.id.iv_writeTI_reduce2:
			if (childNum != 0) {
				childNum--;
				refleshPersonNum();
			}
			break;
		case R.id.iv_writeTI_add2:
			if (childNum != 99) {
				childNum++;
				refleshPersonNum();
			}
			break;
		case R.id.btn_writeTI_sure:
			MyTools.UMengPoint(this, "event_click_sendtripinfo");
			String tripInfo = packInfo();
			// A null result means packInfo has already shown a toast for the missing field, so the
			// screen stays open.
			if (tripInfo != null) {
				SessionHelper.startP2PSession2(WriteTripInfo_Activity.this,
						MyConstant.kefu_2, false, tripInfo, false);
				this.finish();
			}
			break;

		default:
			break;
		}
	}

	// 封装信息,若有信息未填，则返回null,否则返回填完的信息
	private String packInfo() {
		String result = null, desPlace, travelDays;
		desPlace = etDestination.getText().toString();
		travelDays = etTravelDays.getText().toString();
		// Both fields are checked after trimming, so text made only of spaces counts as empty. The
		// destination is checked first, so only one toast is shown at a time.
		if (TextUtils.isEmpty(desPlace.trim())) {
			MyTools.doToastShort(this, "请输入目的地");
		} else if (TextUtils.isEmpty(travelDays.trim())) {
			MyTools.doToastShort(this, "请输入出行天数");
		} else {
			// A trip length of zero days is rejected.
			int days = Integer.valueOf(travelDays.trim());
			if (days == 0) {
				MyTools.doToastShort(this, "出行天数不能为0");
			} else {
				StringBuilder builder = new StringBuilder();
				// The untrimmed field text is what gets sent. For example, destination X, 3 days,
				// 2 adults and 0 children give "目的地：X\n天数：3天\n成人：2人 \t 儿童：0人".
				builder.append("目的地：").append(desPlace).append("\n")
						.append("天数：").append(travelDays).append("天\n")
						.append("成人：").append(manNum).append("人").append(" \t ")
						.append("儿童：").append(childNum).append("人");
				result = builder.toString();
			}
		}
		return result;
	}

	private void refleshPersonNum() {
		tvMan.setText(String.valueOf(manNum));
		tvChild.setText(String.valueOf(childNum));
	}

	private void initViews() {
		this.findViewById(R.id.ivBack_writeTripinfo).setOnClickListener(this);
		this.findViewById(R.id.iv_writeTI_reduce1).setOnClickListener(this);
		this.findViewById(R.id.iv_writeTI_reduce2).setOnClickListener(this);
		this.findViewById(R.id.iv_writeTI_add1).setOnClickListener(this);
		this.findViewById(R.id.iv_writeTI_add2).setOnClickListener(this);
		this.findViewById(R.id.btn_writeTI_sure).setOnClickListener(this);
		etDestination = (EditText) findViewById(R.id.et_writeTI_destination);
		etTravelDays = (EditText) findViewById(R.id.et_writeTI_tripdays);
		tvMan = (TextView) findViewById(R.id.tv_writeTI_man);
		tvChild = (TextView) findViewById(R.id.tv_writeTI_child);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("请旅行顾问帮忙");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("请旅行顾问帮忙");
		MobclickAgent.onPause(this);		
	}
}
