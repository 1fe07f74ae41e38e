/*
 * Robolectric tests of MainActivity jobs that need neither network nor WeChat: exiting, reading
 * the clipboard, back navigation, printing a pay order and padding for system bars. Each test
 * launches a fresh activity with Launch.start(), calls the activity's method directly, then checks
 * the result through Robolectric shadows or the views themselves.
 */
package com.solrivo.jinrui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {

    @Test
    public void exitFinishesTheActivity() {
        MainActivity activity = Launch.start();
        activity.exit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clipboardGivesItsTextOrEmpty() {
        MainActivity activity = Launch.start();
        // With nothing on the clipboard the answer is the empty string, not null.
        assertEquals("", activity.getClipboard(""));

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A plain-text clip set through the system clipboard service is what getClipboard then
        // returns.
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "INVITE42"));
        assertEquals("INVITE42", activity.getClipboard(""));
    }

    /** Back goes back in the page while it can, then finishes. */
    @Test
    public void backGoesBackInThePageThenFinishes() {
        MainActivity activity = Launch.start();
        // Makes the shadow report history, so the back press goes back in the page instead of
        // finishing; getGoBackInvocations counts those goBack calls.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(activity.webView).setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Still 1: with no history the second press finishes the activity without another goBack.
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    /** The order info is printed; text that is not JSON prints its message and throws nothing. */
    @Test
    public void alipayOrderIsPrinted() {
        MainActivity activity = Launch.start();
        // System.out is swapped to capture the printed lines and restored in finally, so an
        // exception cannot leave later tests writing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            activity.startPay4alipay("{\"orderInfo\":\"app_id=1&biz_content=x\"}");
            activity.startPay4alipay("not json");
        } finally {
            System.setOut(out);
        }
        // Exactly two lines are expected: the orderInfo value from the first call, then the parse
        // error message from the second, which must name JSONObject.
        String[] lines = printed.toString().split("\n");
        assertEquals("app_id=1&biz_content=x", lines[0]);
        assertEquals(2, lines.length);
        assertTrue(lines[1], lines[1].contains("JSONObject"));
    }

    @Test
    public void systemBarsPadTheSafeRoot() {
        MainActivity activity = Launch.start();
        View safeRoot = activity.findViewById(R.id.safeRoot);
        // Top 48 and bottom 96 differ so the test shows each inset reaches its own side of the
        // padding rather than one value applied to both.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 48, 0, 96))
                .build();
        ViewCompat.dispatchApplyWindowInsets(safeRoot, insets);

        assertEquals(48, safeRoot.getPaddingTop());
        assertEquals(96, safeRoot.getPaddingBottom());
    }
}
