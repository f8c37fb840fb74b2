/*
 * Puts a real image file into the media store, opens the order list, and reviews order
 * G19000000005 with that image picked through the album screen. The comment screen, the album
 * screen and the result handed back are driven by hand, because Robolectric records started
 * activities but does not run them. The saved comment is then read from the backend, and its photo
 * URL is downloaded and compared byte for byte with the file written at the start.
 */
package com.caldadex.fragment.mine;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;

import com.caldadex.R;
import com.caldadex.my_pictools.SelectPhotoActivity;
import com.caldadex.testing.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.caldadex.fragment.mine.MyOrders_ActivityTest.order;
import static com.caldadex.fragment.mine.Mine.toastAfter;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Comment_ActivityTest {

    @Test
    public void finishedOrderIsReviewedWithAPhoto() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        byte[] photo = "the user's photo".getBytes(StandardCharsets.UTF_8);
        // Inserting an empty row gives back a media-store entry whose DATA column names a file
        // path; that path is then filled with the photo bytes.
        Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues()), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File picked = new File(row.getString(0));
        // The parent directories are created first, because writing the file fails if they do not
        // exist.
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), photo);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        MyOrders_Activity orders = Mine.open(R.id.tv_mine_orders, MyOrders_Activity.class);
        // Lets delayed posts run so that the list's first load starts.
        Mine.later();
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recycler_myOrders);
        // On this finished order the payOrRefund button leads to the comment screen.
        Mine.awaitRow(list, "订单编号：G19000000005").findViewById(R.id.tvItem_myorders_payOrRefund).performClick();
        Comment_Activity a = Mine.next(orders, Comment_Activity.class);

        GridView pics = (GridView) a.findViewById(R.id.grid_comment_pics);
        // Tapping the first grid cell opens a popup, and its Photo entry starts the album picker.
        pics.performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
        // The album screen is built from the recorded intent so the picker gets the same extras
        // the comment screen sent.
        SelectPhotoActivity album = Robolectric.buildActivity(SelectPhotoActivity.class, pick).setup().get();
        ((GridView) album.findViewById(R.id.grid_selectPhoto)).performItemClick(null, 0, 0);
        album.findViewById(R.id.tvSure_selectPhoto).performClick();
        // RESULT_OK is delivered with no data intent, and the grid is then expected to grow to 2
        // cells.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals(2, pics.getAdapter().getCount());

        ((EditText) a.findViewById(R.id.et_comment_comment)).setText("健一很专业");
        // With text but no ratings the submit is refused with the price-rating prompt, before
        // anything reaches the backend.
        assertEquals("请评分价格满意度", toastAfter(a.findViewById(R.id.tvSure_comment)));
        // All three ratings are set to 5 so the next submit passes validation.
        for (int id : new int[]{R.id.rating_comment_desc, R.id.rating_comment_satisfied, R.id.rating_comment_guideService})
            ((RatingBar) a.findViewById(id)).setRating(5);
        assertEquals("评价成功！", toastAfter(a.findViewById(R.id.tvSure_comment)));

        JSONArray comments = new JSONArray(Backend.stored("comments"));
        // The newest stored comment is the last element of the array.
        JSONObject c = comments.getJSONObject(comments.length() - 1);
        assertEquals("G19000000005", c.getString("orderCode"));
        assertEquals("健一很专业", c.getString("content"));
        assertTrue(c.getString("photo").startsWith("https://image.tourapp.example/"));
        // Downloading the stored URL and comparing it with the written bytes shows the picked file
        // itself was uploaded, not only a URL.
        assertArrayEquals(photo, new OkHttpClient().newCall(new Request.Builder().url(c.getString("photo")).build()).execute().body().bytes());
        // The reviewed order's commented flag becomes 1.
        assertEquals(1, order("G19000000005").getInt("commented"));
    }
}
