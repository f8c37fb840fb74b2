/*
 * Opens settings as its own account, goes to the change-password screen, and checks the sure
 * button's enabling rule, the wrong-old-password refusal and the stored result.
 */
package com.caldadex.fragment.mine;

import android.widget.EditText;

import com.caldadex.R;
import com.caldadex.testing.Screens;
import com.caldadex.tools.MyTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.caldadex.fragment.mine.Mine.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangePwd_ActivityTest {
    /**
     * This account differs from Mine.MOBILE, which the other Mine tests log in to with 123456.
     */
    private static final String MOBILE = "13800001919";

    @Test
    public void passwordIsChangedFromSettings() throws Exception {
        Setting_Activity setting = Mine.open(MOBILE, R.id.lin_mine_setting, Setting_Activity.class);
        assertEquals("修改密码", Mine.text(setting, R.id.tv_setting_loginPwd));
        setting.findViewById(R.id.linSetting_change_pwd).performClick();
        ChangePwd_Activity a = Mine.next(setting, ChangePwd_Activity.class);
        EditText oldPwd = (EditText) a.findViewById(R.id.et_loginPwd_oldpwd), newPwd = (EditText) a.findViewById(R.id.et_loginPwd_newpwd);
        oldPwd.setText("000000");
        newPwd.setText("65432");
        // A 5-character new password leaves the button unclickable, and the 6-character one on the
        // next line enables it.
        assertFalse(a.findViewById(R.id.btn_loginPwd_sure).isClickable());
        newPwd.setText("654321");
        assertTrue(a.findViewById(R.id.btn_loginPwd_sure).isClickable());
        // The old password is checked by the backend, so "000000" is refused and 123456, the login
        // password, succeeds.
        assertEquals("原密码错误", toastAfter(a.findViewById(R.id.btn_loginPwd_sure)));
        oldPwd.setText("123456");
        assertEquals("密码修改成功！", toastAfter(a.findViewById(R.id.btn_loginPwd_sure)));
        // The backend stores the MD5 of the new password, not the plain text.
        assertEquals(MyTools.md5("654321"), Screens.storedUser(MOBILE).getString("password"));
    }
}
