/*
 * Callbacks for a slide animation: two for the current view leaving and two for the next view
 * appearing.
 */
package com.caldadex.sliderlayout.Animations;

import android.view.View;

public interface BaseAnimationInterface {
	void onPrepareCurrentItemLeaveScreen(View current);

	void onCurrentItemDisappear(View current);

	void onPrepareNextItemShowInScreen(View next);

	void onNextItemAppear(View next);

}
