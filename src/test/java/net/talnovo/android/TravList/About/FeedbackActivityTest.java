/*
 * Robolectric tests for the feedback screen, sending a star rating and text to the server started
 * in setUp and reading what it got through Feedback.received. The tests compare counts taken
 * before sending, so entries from earlier tests don't mix in, and they stamp messages with
 * System.nanoTime so the last received entry can be matched to this send.
 */
package net.talnovo.android.TravList.About;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Helper.SharedPrefs;
import net.talnovo.android.TravList.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Feedback;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private FeedbackActivity screen;

    @Before
    public void setUp() throws Exception {
        TestData.freshDatabase();
        StandInServer.start();
        screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    /**
     * Fills both inputs before the tap, so the screen reads the new values at the moment of
     * sending.
     */
    private void send(float stars, String text) {
        ((RatingBar) screen.findViewById(R.id.rb_feedback)).setRating(stars);
        ((EditText) screen.findViewById(R.id.et_details)).setText(text);
        screen.findViewById(R.id.tv_send_feedback).performClick();
    }

    /**
     * Returns the text of the latest dialog, or null when no dialog has been shown yet.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.txt_dialog_text)).getText().toString();
    }

    /**
     * Returns the newest entry the server received, or null if there is none.
     */
    private static Feedback.Received last() {
        List<Feedback.Received> received = Feedback.received();
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    @Test
    public void theRatingAndMessageAreSentAndTheScreenCloses() throws Exception {
        // Cancel while sending: the dialog closes and nothing reaches the server.
        int before = Feedback.received().size();
        assertFalse(TestData.cancelLoading(() -> send(4, "Never mind")).isShowing());
        assertEquals(before, Feedback.received().size());

        String message = "Great app " + System.nanoTime();
        send(4, message);

        TestData.await(screen::isFinishing);
        Feedback.Received sent = last();
        assertEquals(message, sent.comment);
        assertEquals(4, sent.rating);
        // The hardware id sent must be the one SharedPrefs keeps for this phone.
        assertEquals(SharedPrefs.getOrCreatePhoneId(screen), sent.hardwareId);
    }

    @Test
    public void anEmptyMessageGetsTheServersAnswerAndCanBeSentAgain() throws Exception {
        int before = Feedback.received().size();
        send(2, "");

        TestData.await(() -> "Please write your feedback.".equals(dialogMessage()));
        assertFalse(screen.isFinishing());
        // The refusal comes from the server, yet the received count stays the same: the empty
        // message is not stored.
        assertEquals(before, Feedback.received().size());

        // After the refusal the user writes something and sends once more.
        ShadowDialog.getLatestDialog().dismiss();
        String message = "Now with words " + System.nanoTime();
        send(2, message);
        TestData.await(screen::isFinishing);
        assertEquals(message, last().comment);
        assertTrue(Feedback.received().size() > before);
    }
}
