/*
 * Empty subclass that takes all Weibo share-callback behavior from Umeng's base activity.
 */
package com.caldadex;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
