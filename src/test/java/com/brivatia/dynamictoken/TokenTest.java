/*
 * Covers the token list and the add-by-typing page against the real AccountDb: ordering, live
 * codes and countdown, secret checks, copying a code, and pin, rename and delete surviving a
 * restart. Accounts are inserted straight into the database with account() before launch, and rows
 * lays out the RecyclerView at a fixed size so its rows exist to be read. Each test agrees to the
 * policy first.
 */
package com.brivatia.dynamictoken;

import static com.brivatia.dynamictoken.AppTestSupport.current;
import static com.brivatia.dynamictoken.AppTestSupport.idle;
import static com.brivatia.dynamictoken.AppTestSupport.lastToast;
import static com.brivatia.dynamictoken.AppTestSupport.latestPopup;
import static com.brivatia.dynamictoken.AppTestSupport.text;
import static com.brivatia.dynamictoken.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brivatia.dynamictoken.base.MainActivity;
import com.brivatia.dynamictoken.bean.OtpInfo;
import com.brivatia.dynamictoken.database.AccountDb;
import com.brivatia.dynamictoken.otp.TotpClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TokenTest {
    /**
     * Every account made here shares this base32 secret.
     */
    static final String SECRET = "JBFHX9CSUMMI2IFV";

    @Before
    public void agreed() {
        AppTestSupport.agreePolicy();
    }

    /**
     * insertTime is the sort key as a string; topTime is set only for pinned accounts and stays
     * null otherwise.
     */
    private static OtpInfo account(String user, String insertTime, boolean top) {
        OtpInfo info = new OtpInfo(user, SECRET);
        info.setInsertTime(insertTime);
        info.setTop(top);
        info.setTopTime(top ? insertTime : null);
        return info;
    }

    private static RecyclerView list(MainActivity activity) {
        RecyclerView view = current(activity).getView().findViewById(R.id.recyclerView);
        // A RecyclerView creates child rows only once measured and laid out; 480x1600 is enough
        // for the few rows used here.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        return view;
    }

    /**
     * The rows on screen, as "label code".
     */
    private static List<String> rows(MainActivity activity) {
        RecyclerView view = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            rows.add(text(row, R.id.otp_label) + " " + text(row, R.id.otp_code));
        }
        return rows;
    }

    private static String code(MainActivity activity, int row) {
        // The greedy match removes everything up to the last space, so a label that contains
        // spaces still leaves just the code.
        return rows(activity).get(row).replaceAll(".* ", "");
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listShowsPinnedFirstThenNewestWithLiveCodes() {
        AccountDb db = new AccountDb(RuntimeEnvironment.getApplication());
        db.insertOtpInfo(account("old@example.com", "1000", false));
        db.insertOtpInfo(account("new@example.com", "3000", false));
        // Inserted with times 1000, 3000 and 2000 (pinned), the rows must read pinned, then 3000,
        // then 1000.
        db.insertOtpInfo(account("pinned@example.com", "2000", true));
        MainActivity activity = AppTestSupport.launch();

        List<String> rows = rows(activity);
        assertEquals(3, rows.size());
        assertTrue(rows.get(0).startsWith("pinned@example.com "));
        assertTrue(rows.get(1).startsWith("new@example.com "));
        assertTrue(rows.get(2).startsWith("old@example.com "));
        String code = code(activity, 0);
        assertTrue(code.matches("\\d{6}"));
        View page = current(activity).getView();
        // The empty view is INVISIBLE, not GONE, when rows exist.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.empty_view).getVisibility());
        // The countdown shows one or two digits and "s", such as "9s" or "27s".
        assertTrue(text(page, R.id.count_down_time).matches("\\d{1,2}s"));

        // Moving the clock a step on changes the codes at the next tick.
        new TotpClock(activity).setTimeCorrectionMinutes(1);
        waitFor(() -> !code(activity, 0).equals(code));
    }

    @Test
    public void addByTypingStoresTheAccountAndShowsIt() {
        MainActivity activity = AppTestSupport.launch();
        openInput(activity);
        View page = current(activity).getView();
        View confirm = page.findViewById(R.id.confirm);
        ((EditText) page.findViewById(R.id.account_info)).setText("alice@example.com");
        // Confirm stays disabled until both fields have text.
        assertFalse(confirm.isEnabled());
        ((EditText) page.findViewById(R.id.secret_info)).setText(SECRET);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        idle();

        assertEquals("MainUIView", current(activity).getClass().getSimpleName());
        assertTrue(rows(activity).get(0).startsWith("alice@example.com "));
        assertEquals(activity.getString(R.string.secret_add_success), lastToast());
        // The account is in the database as well as on screen.
        assertEquals("alice@example.com", new AccountDb(activity).getAllOtpInfo().get(0).getUser());
    }

    @Test
    public void typedSecretMustBeLongBase32AndNew() {
        new AccountDb(RuntimeEnvironment.getApplication()).insertOtpInfo(account("bob@example.com", "1000", false));
        MainActivity activity = AppTestSupport.launch();
        openInput(activity);
        View page = current(activity).getView();
        View tips = page.findViewById(R.id.invalid_secret_tips);
        ((EditText) page.findViewById(R.id.account_info)).setText("bob@example.com");
        EditText secret = page.findViewById(R.id.secret_info);
        // One secret has characters outside base32; the other is 15 characters, one short of the
        // valid 16.
        for (String bad : new String[]{"JBSWY3DP1!", "JBSWY3DPEHPK3PX"}) {
            secret.setText(bad);
            // The tip stays hidden while typing and appears only on confirm.
            assertEquals(View.INVISIBLE, tips.getVisibility());
            page.findViewById(R.id.confirm).performClick();
            assertEquals(bad, View.VISIBLE, tips.getVisibility());
        }
        secret.setText(SECRET);
        page.findViewById(R.id.confirm).performClick();
        idle();
        // The stored account already has this name and secret, so the page stays open and shows
        // exist_same_otp.
        assertEquals("OtpAddUIView", current(activity).getClass().getSimpleName());
        assertEquals(activity.getString(R.string.exist_same_otp),
                org.robolectric.Shadows.shadowOf(latestDialog()).getMessage().toString());
    }

    private static void openInput(MainActivity activity) {
        // The header popup's input entry opens the add page.
        current(activity).getView().findViewById(R.id.g_headtitle_right_button).performClick();
        latestPopup().getContentView().findViewById(R.id.input_add).performClick();
        idle();
        assertEquals("OtpAddUIView", current(activity).getClass().getSimpleName());
    }

    @Test
    public void tappingAnAccountCopiesItsCode() {
        new AccountDb(RuntimeEnvironment.getApplication()).insertOtpInfo(account("carol@example.com", "1000", false));
        MainActivity activity = AppTestSupport.launch();
        String code = code(activity, 0);
        // The code is read before the tap, which assumes no code step passes in between.
        list(activity).getChildAt(0).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.CopySuccess), lastToast());
    }

    @Test
    public void pinRenameAndDeleteAreStoredAcrossRestarts() {
        AccountDb db = new AccountDb(RuntimeEnvironment.getApplication());
        db.insertOtpInfo(account("old@example.com", "1000", false));
        db.insertOtpInfo(account("new@example.com", "2000", false));
        MainActivity activity = AppTestSupport.launch();

        // Pinning the older account (row 1) moves it to the top once confirmed.
        operate(activity, 1, R.id.to_top);
        confirm(latestDialog());
        assertTrue(rows(activity).get(0).startsWith("old@example.com "));

        // Renames the now-top row through its label dialog.
        operate(activity, 0, R.id.label_setting);
        View editor = ShadowDialog.getLatestDialog().findViewById(R.id.label_info);
        ((EditText) editor).setText("Work");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertTrue(rows(activity).get(0).startsWith("Work "));

        // Deletes the other account, leaving one row.
        operate(activity, 1, R.id.delete_otp);
        confirm(latestDialog());
        assertEquals(1, rows(activity).size());

        // A fresh launch reads only from the database, so the pin, the name and the deletion must
        // all have been stored.
        MainActivity restarted = AppTestSupport.launch();
        List<String> rows = rows(restarted);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("Work "));
        assertNotEquals(null, new AccountDb(restarted).getAllOtpInfo().get(0).getTopTime());
    }

    /**
     * Opens the row's operation dialog, then clicks one action in it; idle after each click lets
     * the dialog appear and the action finish.
     */
    private static void operate(MainActivity activity, int row, int action) {
        list(activity).getChildAt(row).findViewById(R.id.otp_operation).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        idle();
    }
}
