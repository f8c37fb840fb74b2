/*
 * Inserts eight search words, city1/c1 through city8/c8, into the app's SQLite database.
 * queryHistoryWords must return six of them, newest first: city8 at index 0 and city3 at index 5,
 * so city1 and city2 are left out.
 */
package com.caldadex.tools;

import android.database.sqlite.SQLiteDatabase;

import com.caldadex.MyApplication;
import com.caldadex.tools.infos.SearchCityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DBToolsTest {

    @Test
    public void searchWordsComeBackNewestFirstAtMostSix() {
        SQLiteDatabase db = MyApplication.getInstance().getSqlite();
        for (int i = 1; i <= 8; i++) {
            DBTools.insertSearchWords("city" + i, "c" + i, db);
        }
        List<SearchCityInfo> words = DBTools.queryHistoryWords(db);
        assertEquals(6, words.size());
        assertEquals("city8", words.get(0).getCity());
        assertEquals("c8", words.get(0).getCode());
        assertEquals("city3", words.get(5).getCity());
    }
}
