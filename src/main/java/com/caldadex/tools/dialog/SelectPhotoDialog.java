/*
 * Builds a three-button dialog from the dialog_selectphoto layout and passes taps on to an
 * OnSelectPhotoDailogListener. The camarra button calls onCamarra, the album button calls onAlbum,
 * and the cancel button dismisses. All of this sits behind a null check on the listener, so
 * setListener has to be called before the dialog is shown for any tap to have an effect.
 */
package com.caldadex.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.caldadex.R;

public class SelectPhotoDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Callback target, null until setListener is called.
	 */
	private OnSelectPhotoDailogListener listener;

	public void setListener(OnSelectPhotoDailogListener listener) {
		this.listener = listener;
	}

	public static interface OnSelectPhotoDailogListener {

		public void onCamarra();

		public void onAlbum();

	}

	public SelectPhotoDialog(Context context, int theme) {
		super(context, theme);
		initViews();
	}

	private void initViews() {
		// Inflated with a null parent because setContentView below makes this view the dialog's
		// whole content.
		View view = getLayoutInflater().inflate(R.layout.dialog_selectphoto, null);
		Button bt1 = (Button) view.findViewById(R.id.btnDialog_selectPhoto_camarra);
		Button bt2 = (Button) view.findViewById(R.id.btnDialog_selectPhoto_album);
		Button bt3 = (Button) view.findViewById(R.id.btnDialog_selectPhoto_cancel);
		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);
		setContentView(view);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, every tap is ignored, including cancel.
		if (listener != null) {
			switch (v.getId()) {
			case R.id.btnDialog_selectPhoto_camarra:
				listener.onCamarra();
				break;
			case R.id.btnDialog_selectPhoto_album:
				listener.onAlbum();
				break;
			// Camarra and album taps leave the dialog open; only this branch dismisses it.
			case R.id.btnDialog_selectPhoto_cancel:
				dismiss();
				break;
			default:
				break;
			}
		}
	}

}
