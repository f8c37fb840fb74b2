/*
 * Reuses the dialog_kefu layout as a two-choice picker, replaces its title and option texts in
 * code, and reports the choice through OnSelectSexListener. Every tap on an option or on cancel
 * ends in dismiss, whether or not a listener is set.
 */
package com.caldadex.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldadex.R;

/**
 * 选择性别的dialog
 */
public class SelectSex_Dialog extends Dialog implements View.OnClickListener {

	private OnSelectSexListener mListener;

	public void setListener(OnSelectSexListener listener) {
		mListener = listener;
	}

	public static interface OnSelectSexListener {
		public void onSelectOne();

		public void onSelectTwo();
	}

	public SelectSex_Dialog(Context context, int theme) {
		super(context, theme);
		initView();

	}

	private void initView() {
		// The layout's view ids are used as they stand; only their displayed text changes here.
		View view = getLayoutInflater().inflate(R.layout.dialog_kefu, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
		TextView tvOne = (TextView) view.findViewById(R.id.btnDialog_contact_kefu_out);
		TextView tvTwo = (TextView) view.findViewById(R.id.btnDialog_contact_kefu_in);
		Button btnCancel = (Button) view.findViewById(R.id.btnDialog_contact_kefu_cancle);

		tvTitle.setText("性别");
		tvOne.setText("男");
		tvTwo.setText("女");
		tvOne.setOnClickListener(this);
		tvTwo.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		setContentView(view);
	}

	@Override
	public void onClick(View view) {
		// Without a listener, any tap just closes the dialog.
		if (mListener == null) {
			dismiss();
			return;
		}
		switch (view.getId()) {
		case R.id.btnDialog_contact_kefu_out:
			mListener.onSelectOne();
			break;
		case R.id.btnDialog_contact_kefu_in:
			mListener.onSelectTwo();
			break;
		// The cancel button lands here and so only reaches the dismiss below.
		default:
			break;
		}
		// Runs after either option callback, so the listener is called before the dialog closes.
		dismiss();
	}
}
