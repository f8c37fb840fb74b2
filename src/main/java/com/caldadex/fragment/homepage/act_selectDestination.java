/*
 * Shows the destination-selection layout and nothing more; onCreate only sets the content view.
 */
package com.caldadex.fragment.homepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.caldadex.R;

public class act_selectDestination extends AppCompatActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inclued_selectdestination);
	}
	
}
