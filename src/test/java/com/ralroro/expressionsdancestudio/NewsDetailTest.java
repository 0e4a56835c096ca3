/*
 * Checks the two detail screens against the local API: NewsDetail opened by a newsid extra and
 * NewsDetail_new opened by a notifyid extra. A known id shows the title, date and content and
 * shares a link. An unknown id and an unreachable server each end in the failure toast. One helper
 * waits for the loading view to hide, then checks the text and the share intent.
 */
package com.ralroro.expressionsdancestudio;

import static com.ralroro.expressionsdancestudio.StudioApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    @Before
    public void startApi() throws Exception {
        StudioApi.use();
    }

    /**
     * Builds and fully sets up the screen with a single id extra, and the screen then loads that
     * id.
     */
    private static <T extends Activity> T open(Class<T> screen, String extra, String id) {
        return Robolectric.buildActivity(screen, new Intent().putExtra(extra, id)).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void assertShowsAndShares(Activity screen, String title, String date, String content, String link)
            throws InterruptedException {
        // The loading view turning GONE marks that the answer has been applied, whether the
        // request succeeded or not.
        waitFor(() -> screen.findViewById(R.id.id_loading_animation).getVisibility() == View.GONE);
        assertEquals(title, text(screen, R.id.text_newstitle));
        assertEquals(date, text(screen, R.id.text_date));
        assertEquals(content, text(screen, R.id.text_content));

        screen.findViewById(R.id.sharebtnid).performClick();
        // Share must start a plain-text ACTION_SEND whose text is the item's link.
        Intent shared = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("text/plain", shared.getType());
        assertEquals(link, shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void newsItemShowsAndSharesItsLink() throws Exception {
        assertShowsAndShares(open(NewsDetail.class, "newsid", "1"), "Summer showcase", "2026-06-20 18:00",
                "Every class dances on the main stage.", "http://studio.example/news/1");
    }

    @Test
    public void notificationShowsAndSharesItsLink() throws Exception {
        assertShowsAndShares(open(NewsDetail_new.class, "notifyid", "2"), "Studio closed", "2026-08-15 08:00",
                "The studio is closed for the holiday.", "http://studio.example/notifications/2");
    }

    @Test
    public void unknownIdGivesTheToast() throws Exception {
        // Id 99 is one the API does not know.
        open(NewsDetail.class, "newsid", "99");
        waitFor(() -> "Ooops Went Wrong".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the first toast so the second wait cannot pass on it.
        ShadowToast.reset();
        open(NewsDetail_new.class, "notifyid", "99");
        waitFor(() -> "Ooops Went Wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unreachableServerHidesTheLoadingAndSaysSo() throws Exception {
        StudioApi.useNone();
        Activity news = open(NewsDetail.class, "newsid", "1");
        Activity notification = open(NewsDetail_new.class, "notifyid", "1");
        // Waiting for two toasts makes sure both screens have failed, since both show the same
        // text.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Ooops Went Wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, news.findViewById(R.id.id_loading_animation).getVisibility());
        assertEquals(View.GONE, notification.findViewById(R.id.id_loading_animation).getVisibility());
    }
}
