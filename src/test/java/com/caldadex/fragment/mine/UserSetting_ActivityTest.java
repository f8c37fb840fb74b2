/*
 * Tests profile editing. The first test checks that an empty nickname is refused with a toast,
 * feeds the album pick and crop results back through receiveResult, and saves name, real name and
 * the cropped bitmap. It then checks the stored user, the avatar URL kept in preferences, and the
 * single cropped file in the public pictures directory against the uploaded bytes, and that a
 * later save without a new pick keeps that avatar. The second test crops a photo, leaves with
 * back, and requires the next plain save to keep the earlier avatar. The storage read permission
 * is granted before each screen opens.
 */
package com.caldadex.fragment.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.caldadex.R;
import com.caldadex.testing.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.caldadex.fragment.mine.Mine.toastAfter;
import static com.caldadex.fragment.mine.Mine.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserSetting_ActivityTest {

    @Test
    public void profileAndCroppedAvatarAreSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UserSetting_Activity a = Mine.open(R.id.ivMine_icon, UserSetting_Activity.class);
        assertEquals("13800000019", text(a, R.id.tv_userInfo_mobile));
        ((EditText) a.findViewById(R.id.etName_userinfo)).setText("");
        // The empty nickname is rejected first; the expected toast text says the nickname may not
        // be empty.
        assertEquals("昵称不能为空", toastAfter(a.findViewById(R.id.tvSubmit_userinfo)));

        a.findViewById(R.id.lin_userInfo_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialog_selectPhoto_album).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult answers the album intent as if the picker returned this content URI, and
        // the screen then starts the crop intent checked next.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop answer carries a bitmap in the data extra rather than a URI.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888)));
        ((EditText) a.findViewById(R.id.etName_userinfo)).setText("小十九");
        ((EditText) a.findViewById(R.id.et_userInfo_realname)).setText("陈十九");
        assertEquals("个人信息保存成功！", toastAfter(a.findViewById(R.id.tvSubmit_userinfo)));
        JSONObject u = Screens.storedUser(Mine.MOBILE);
        assertEquals("小十九", u.getString("nickname"));
        assertEquals("陈十九", u.getString("realname"));
        String avatar = u.getString("avatar");
        // The URL is also the assertion message, so a failure shows what was stored.
        assertTrue(avatar, avatar.startsWith("https://image.app.example/") && avatar.endsWith(".png"));
        assertEquals(avatar, a.getSharedPreferences("shared_caldadex", 0).getString("avatar", ""));
        File[] cropped = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file means the crop was written once to the public pictures directory.
        assertEquals(1, cropped.length);
        // Fetching the stored avatar URL with a new OkHttpClient and comparing bytes proves the
        // uploaded image is the cropped file unchanged.
        assertArrayEquals(Files.readAllBytes(cropped[0].toPath()), new OkHttpClient().newCall(new Request.Builder().url(avatar).build()).execute().body().bytes());
        assertTrue(a.isFinishing());

        UserSetting_Activity again = Mine.open(R.id.ivMine_icon, UserSetting_Activity.class);
        ((EditText) again.findViewById(R.id.etName_userinfo)).setText("我的页用户");
        assertEquals("个人信息保存成功！", toastAfter(again.findViewById(R.id.tvSubmit_userinfo)));
        // A save that only changes the nickname must neither replace nor clear the avatar uploaded
        // above.
        assertEquals(avatar, Screens.storedUser(Mine.MOBILE).getString("avatar"));
    }

    /** A photo cropped and then left with back is not uploaded as the avatar at a later profile save. */
    @Test
    public void croppedPhotoLeftWithoutSavingIsNotUploadedLater() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UserSetting_Activity a = Mine.open(R.id.ivMine_icon, UserSetting_Activity.class);
        // The avatar before any cropping is the baseline that the later save must keep.
        String avatar = Screens.storedUser(Mine.MOBILE).getString("avatar");
        a.findViewById(R.id.lin_userInfo_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialog_selectPhoto_album).performClick();
        // getNextStartedActivity is taken inside receiveResult, so each answer goes to the intent
        // the screen has just started: first the pick here, then the crop below.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888)));
        // Leaving by the back icon instead of submit: the crop must not carry over into the next
        // screen instance.
        a.findViewById(R.id.ivUser_back).performClick();
        assertTrue(a.isFinishing());

        UserSetting_Activity again = Mine.open(R.id.ivMine_icon, UserSetting_Activity.class);
        ((EditText) again.findViewById(R.id.etName_userinfo)).setText("我的页用户");
        assertEquals("个人信息保存成功！", toastAfter(again.findViewById(R.id.tvSubmit_userinfo)));
        assertEquals(avatar, Screens.storedUser(Mine.MOBILE).getString("avatar"));
    }
}
