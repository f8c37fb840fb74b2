/*
 * One Robolectric test starts the insured-people screen with one empty person, fills in name,
 * passport and sex, adds a row and removes it again, then presses back. The screen must set result
 * 580 and return, under the same "info" key it was given, a list holding only the edited person,
 * which shows that edits made in a row are kept when another row is added or removed.
 */
package com.caldadex.fragment.homepage;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.caldadex.R;
import com.caldadex.testing.Shown;
import com.caldadex.tools.infos.InsuranceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The insured people (nothing in the app opens this screen; started here as ReserveGuide_Activity would read its result 580). */
@RunWith(RobolectricTestRunner.class)
public class Insurance_ActivityTest {

    @Test
    public void insuredPeopleAreEditedAddedRemovedAndReturned() {
        ArrayList<InsuranceInfo> people = new ArrayList<>();
        // One blank person gives the list one row to edit.
        people.add(new InsuranceInfo("", "", "", ""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Insurance_Activity.class).putParcelableArrayListExtra("info", people);
        Insurance_Activity screen = Robolectric.buildActivity(Insurance_Activity.class, intent).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recycle_insurance);
        Shown.waitFor(() -> rows.getChildCount() == 1);
        ((EditText) rows.getChildAt(0).findViewById(R.id.etItem_insurance_name)).setText("张三");
        ((EditText) rows.getChildAt(0).findViewById(R.id.etItem_insurance_passport)).setText("E12345678");
        // Choosing the woman option sets the sex returned for this person.
        rows.getChildAt(0).findViewById(R.id.tvItem_insurance_woman).performClick();
        screen.findViewById(R.id.tv_insurance_add).performClick();
        Shown.waitFor(() -> rows.getChildCount() == 2);
        // Deleting the row just added must leave the edited first row intact.
        rows.getChildAt(1).findViewById(R.id.ivItem_insurance_del).performClick();
        Shown.waitFor(() -> rows.getChildCount() == 1);

        // Going back, not a save button, sets the result code and the list.
        screen.findViewById(R.id.ivBack_insurance).performClick();
        assertEquals(580, shadowOf(screen).getResultCode());
        ArrayList<InsuranceInfo> back = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("info");
        assertEquals(1, back.size());
        // Joining the three fields checks them in one assertion; sex comes back as 女.
        assertEquals("张三 E12345678 女", back.get(0).getName() + " " + back.get(0).getPassport() + " " + back.get(0).getSex());
    }
}
