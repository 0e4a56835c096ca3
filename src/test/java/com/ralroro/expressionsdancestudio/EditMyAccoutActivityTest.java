/*
 * Checks the full edit round trip against the local API. A stored session lets Myaccount load the
 * profile, and its edit menu item passes the profile to the edit form. Saving a changed address
 * must lead to a profile screen that shows the new address.
 */
package com.ralroro.expressionsdancestudio;

import static com.ralroro.expressionsdancestudio.StudioApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralroro.expressionsdancestudio.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditMyAccoutActivityTest {

    @Test
    public void editedAddressShowsOnTheProfile() throws Exception {
        StudioApi.use();
        new SessionManager(RuntimeEnvironment.getApplication()).loggedIn("ravi", "tango456", "2");
        Myaccount profile = Robolectric.setupActivity(Myaccount.class);
        MyaccountTest.waitForProfile(profile);

        shadowOf(profile).clickMenuItem(R.id.action_edit);
        // Takes the intent started by the edit menu item and builds the form from it, so the
        // prefilled fields prove the extras were passed.
        Intent edit = shadowOf(profile).getNextStartedActivity();
        EditMyAccoutActivity screen = Robolectric.buildActivity(EditMyAccoutActivity.class, edit).setup().get();
        EditText address = screen.findViewById(R.id.edit_address);
        assertEquals("Ravi Kumar", ((EditText) screen.findViewById(R.id.edit_name)).getText().toString());
        assertEquals("4 Hill Street", address.getText().toString());

        address.setText("7 New Street");
        screen.findViewById(R.id.save).performClick();
        // Peeks rather than takes, so the started intent is still there for the next step to build
        // from.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Myaccount updated = Robolectric.buildActivity(Myaccount.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        MyaccountTest.waitForProfile(updated);
        assertEquals("7 New Street", ((TextView) updated.findViewById(R.id.mc_address)).getText().toString());
    }
}
