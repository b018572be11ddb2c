/*
 * Checks the Person tab's settings panels and the feedback form against the stub server. Each test
 * starts with one followed stock, E00941, and a quote holding only its code, with the app launched
 * and the Person tab shown. Settings panels are SetingActivity instances built from the intent the
 * tab started, and their results are passed back with receiveResult; the effects are then read on
 * the watch-list row. Feedback is checked by reading back what the stub kept, and two local
 * content providers answer picture queries, one with a file path and one with only a display name.
 */
package com.quadera.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.quadera.FeedbackActivity;
import com.quadera.KexTestRunner;
import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.SetingActivity;
import com.quadera.Ui;
import com.quadera.bean.QuoteBean;
import com.quadera.bean.SearchStockBean;
import com.quadera.dao.impl.OptionalStockImpl;
import com.quadera.dao.impl.SystemSetingImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

/** The Person tab's settings panels and feedback, from MainActivity's Person tab, on the stubs/ server. */
@RunWith(KexTestRunner.class)
public class PersonTest {
    private MainActivity main;
    private Intent request;

    @After
    public void sameVersionAgain() {
        // Clears the version override so that later tests see the default version.
        System.clearProperty("stub.version");
        Ui.stopLaunched();
    }

    @Test
    public void greenUpIsSavedAndRecoloursAWatchListRow() throws Exception {
        start();
        // Picks green-up, which is saved and shown on the Person row.
        choose(open(R.id.layout_person_zd_show_seting), R.id.layout_green_up);
        assertEquals(main.getString(R.string.green_up_red_down), text(R.id.txt_zd_show_value));

        TextView change = watchList(R.id.optional_item_net_change);
        // 中国移动 is up on the server
        assertTrue(change.getText().toString().startsWith("+"));
        // With green-up, a rise shows green, the opposite of the default.
        assertEquals(main.getResources().getColor(R.color.green), ((ColorDrawable) change.getBackground()).getColor());
    }

    @Test
    public void aFiveSecondRefreshRateShowsOnTheRowAndSetsTheTimer() throws Exception {
        start();
        choose(open(R.id.layout_person_refresh_rate_seting), R.id.layout_refresh_rate_5);
        assertEquals(main.getString(R.string.refresh_rate_5), text(R.id.txt_refresh_rate_value));

        // The baseline toast count, taken before the watch-list starts polling.
        int toasts = ShadowToast.shownToastCount();
        // Opening the watch-list starts refreshing at the chosen rate; 11 s allows the immediate
        // refresh plus one 5 s period, but not a 15 s one.
        watchList(R.id.optional_item_net_change);
        // each refresh toasts; the first comes at once, the next one period later (not 15 s)
        assertTrue(Ui.waitFor(() -> ShadowToast.shownToastCount() >= toasts + 2, 11000));
    }

    @Test
    public void traditionalTurnsAStockNameTraditional() throws Exception {
        start();
        choose(open(R.id.layout_fan_jian_convert), R.id.layout_fan_ti);
        assertEquals(main.getString(R.string.fan_ti), text(R.id.txt_locale_checked));

        // The traditional setting changes the name shown on the watch-list row.
        assertEquals("中國移動", watchList(R.id.optional_item_name).getText().toString());
    }

    @Test
    public void theStartAndTheAboutPanelOfferTheServersNewerVersion() throws Exception {
        // Makes the stub offer version 1.1, which is newer than the app's V1.0.
        System.setProperty("stub.version", "1.1");
        start();
        // The offer dialog appears on its own at start-up.
        assertTrue(Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        String offer = main.getString(R.string.app_update_title) + "1.1";
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(offer));
        ShadowDialog.getLatestDialog().dismiss();

        SetingActivity about = open(R.id.layout_person_about);
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.txt_version_name)).getText().toString());
        about.findViewById(R.id.btn_check_version).performClick();
        // Two dialogs have been shown: the one from start-up and the one from the about panel.
        assertTrue(Ui.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2, 10000));
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(offer));
    }

    @Test
    public void feedbackWithTextOnlyAndWithAPictureReachesTheServer() throws Exception {
        start();
        FeedbackActivity feedback = openFeedback();
        send(feedback, "只有文字");
        // Reads back the feedback the stub stored for the send just made.
        JSONObject kept = lastKept();
        assertEquals("只有文字", kept.getString("content"));
        assertEquals("游客", kept.getString("user"));
        assertEquals("android", kept.getString("fb_class"));
        assertTrue(kept.getString("device").startsWith("android"));
        // Text-only feedback carries no file field.
        assertFalse(kept.has("file"));
        // the form is reset
        assertEquals("", ((EditText) feedback.findViewById(R.id.content_et)).getText().toString());

        // a picture from the gallery
        Robolectric.setupContentProvider(Gallery.class, "media");
        pick(feedback, "content://media/external/images/media/1");
        send(feedback, "带图片");
        kept = lastKept();
        assertEquals("带图片", kept.getString("content"));
        // The upload is named photo.png, even though the picked path ends in 1.jpg.
        assertEquals("photo.png", kept.getJSONObject("file").getString("filename"));
        assertTrue(kept.getJSONObject("file").getInt("size") > 0);

        // the next text alone goes without the earlier picture
        send(feedback, "又只有文字");
        // The picture is dropped after a send, so the next text goes without it.
        kept = lastKept();
        assertEquals("又只有文字", kept.getString("content"));
        assertFalse(kept.has("file"));
    }

    @Test
    public void aPictureFromADocumentProviderIsChosen() throws Exception {
        start();
        FeedbackActivity feedback = openFeedback();
        Robolectric.setupContentProvider(Documents.class, "docs");
        pick(feedback, "content://docs/document/image%3A1");
        // A picture is accepted even without a file path.
        assertEquals("图片选择成功!", ((TextView) feedback.findViewById(R.id.up_file_et)).getText().toString());
    }

    @Test
    public void aRefreshRateSavedByAnOlderBuildReadsAsTheDefault() throws Exception {
        // an id that names no option of this build
        new SystemSetingImpl(RuntimeEnvironment.getApplication()).saveRefreshRateFlag(0x7f07ffff);
        // An unknown saved id falls back to 15 s for both the label and the checked mark.
        start();
        assertEquals(main.getString(R.string.refresh_rate_15), text(R.id.txt_refresh_rate_value));
        assertTrue(open(R.id.layout_person_refresh_rate_seting).findViewById(R.id.img_refresh_rate_15_checked).isShown());
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        start();
        FeedbackActivity feedback = openFeedback();
        feedback.findViewById(R.id.commit_btn).performClick();
        // Empty content is refused with a toast before any upload starts.
        assertEquals("反馈内容不能为空!", ShadowToast.getTextOfLatestToast());
        // no upload began: it shows its progress dialog first
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** 中国移动 on the watch-list as the search adds it, the app started and the Person tab shown. */
    private void start() throws Exception {
        stubserver.StubServer.ensureStarted();
        SearchStockBean stock = new SearchStockBean();
        stock.setCode("E00941");
        stock.setName("中国移动");
        stock.setTypeCode("E");
        OptionalStockImpl watchList = new OptionalStockImpl(RuntimeEnvironment.getApplication());
        // Stored the same way the search adds a stock.
        watchList.setStockCodeToDB(stock);
        QuoteBean quote = new QuoteBean();
        quote.setCode(stock.getCode());
        // A quote holding only its code, so the row has no price until the first refresh.
        watchList.saveOneQuoteToDB(quote, "all");
        main = Ui.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
        // The Person tab must be showing before its rows can be clicked.
        main.findViewById(R.id.itbtn_person).performClick();
        Ui.settle(300);
    }

    /** Opens a settings panel from its Person row. */
    private SetingActivity open(int row) {
        main.findViewById(row).performClick();
        // Kept so that choose can hand the panel's result back against the same intent.
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SetingActivity.class, request).setup().get();
    }

    /** Picks an option, goes back and hands the panel's result to the Person tab. */
    private void choose(SetingActivity panel, int option) throws Exception {
        panel.findViewById(option).performClick();
        // Back ends the panel and sets the result that is passed on next.
        panel.findViewById(R.id.img_seting_back).performClick();
        shadowOf(main).receiveResult(request, shadowOf(panel).getResultCode(), shadowOf(panel).getResultIntent());
        Ui.settle(100);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Goes to the watch-list and waits for the row's quote. */
    private TextView watchList(int id) throws Exception {
        main.findViewById(R.id.itbtn_optional).performClick();
        // Waits for a leading +, because E00941 is up on the stub, so the row has its server
        // quote.
        assertTrue(Ui.waitFor(() -> main.findViewById(R.id.optional_item_net_change) != null
                && ((TextView) main.findViewById(R.id.optional_item_net_change)).getText().toString().startsWith("+"),
                10000));
        return (TextView) main.findViewById(id);
    }

    private FeedbackActivity openFeedback() {
        main.findViewById(R.id.layout_person_disclaimer).performClick();
        // This row starts the feedback screen.
        return Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void send(FeedbackActivity feedback, String text) throws Exception {
        ((EditText) feedback.findViewById(R.id.content_et)).setText(text);
        feedback.findViewById(R.id.commit_btn).performClick();
        // Waits up to 20 s for the upload's success toast.
        assertTrue(Ui.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // Resets the toasts so that the next send waits for a new toast, not this one.
        ShadowToast.reset();
    }

    /** Taps the picture field, chooses the gallery and hands back the picture at uri. */
    private static void pick(FeedbackActivity feedback, String uri) {
        feedback.findViewById(R.id.up_file_et).performClick();
        // Chooses the photo item from the popup the picture field opens.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        // Passes the picked URI back as a RESULT_OK answer to the gallery request.
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    /** The device's gallery: one picture, at a path. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Whatever columns are asked for, the single row holds the path in the first column.
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[] { "/sdcard/DCIM/1.jpg" });
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A document provider: a name, but no DATA column with a path. */
    public static class Documents extends Gallery {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Only a display-name column is offered, with no path.
            MatrixCursor c = new MatrixCursor(new String[] { "_display_name" });
            c.addRow(new Object[] { "1.jpg" });
            return c;
        }
    }

    /** The last feedback the stubs/ server keeps. */
    private static JSONObject lastKept() throws Exception {
        // The \A delimiter reads the whole response body as one token.
        String all = new Scanner(new URL("http://www.feedback.example/suggest/").openStream(), "UTF-8")
                .useDelimiter("\\A").next();
        JSONArray list = new JSONObject(all).getJSONArray("list");
        // The newest feedback is the last entry in the list.
        return list.getJSONObject(list.length() - 1);
    }
}
