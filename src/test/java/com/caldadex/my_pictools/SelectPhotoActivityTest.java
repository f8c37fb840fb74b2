/*
 * Checks SelectPhotoActivity against Robolectric's MediaStore. Three images are inserted and their
 * DATA paths read back, and the grid must list exactly those paths. Tapping two rows and then the
 * sure button must finish with RESULT_OK, leaving AlxBitmapUtils.selectPics holding the tapped
 * images in tap order.
 */
package com.caldadex.my_pictools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.caldadex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotoActivityTest {

    @Test
    public void listsMediaStoreImagesAndHandsBackTheChosenOnes() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<String> inserted = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Each insert's DATA column is read back because the grid's entries are matched by
            // file path, not by URI.
            Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            cursor.moveToFirst();
            inserted.add(cursor.getString(0));
            cursor.close();
        }
        // selectPics is a static list, so it is cleared to drop choices kept from earlier tests in
        // the same run.
        AlxBitmapUtils.selectPics.clear();

        SelectPhotoActivity activity = Robolectric.buildActivity(SelectPhotoActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.grid_selectPhoto);
        ListAdapter adapter = grid.getAdapter();
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each grid item is a SelectPhotoEntity; its imagePath is what is compared with the
            // inserted paths.
            listed.add(((SelectPhotoAdapter.SelectPhotoEntity) adapter.getItem(i)).imagePath);
        }
        assertEquals(3, listed.size());
        assertTrue(listed.containsAll(inserted));

        // Rows are found by path rather than by insert order, since the test makes no assumption
        // about the grid's sort order.
        grid.performItemClick(null, listed.indexOf(inserted.get(0)), 0);
        grid.performItemClick(null, listed.indexOf(inserted.get(2)), 0);
        activity.findViewById(R.id.tvSure_selectPhoto).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<String> chosen = new ArrayList<>();
        for (SelectPhotoAdapter.SelectPhotoEntity entity : AlxBitmapUtils.selectPics) {
            chosen.add(entity.imagePath);
        }
        // The list comparison also checks order: the first inserted image, then the third, as
        // tapped.
        assertEquals(Arrays.asList(inserted.get(0), inserted.get(2)), chosen);
    }
}
