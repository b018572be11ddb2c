package com.quadera.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.EditText;

import com.quadera.FeedbackActivity;
import com.quadera.KexTestRunner;
import com.quadera.R;
import com.quadera.Ui;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;

/** Feedback with a picture, sent by FeedbackActivity to the stubs/ server, which keeps it. */
@RunWith(KexTestRunner.class)
public class FeedbackUploadTest {
    @Test
    public void feedbackWithAPictureIsKeptByTheServer() throws Exception {
        stubserver.StubServer.ensureStarted();
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // the picked picture (choosing it goes through the gallery or the camera, outside the app)
        Field picture = FeedbackActivity.class.getDeclaredField("uploadbitmap");
        picture.setAccessible(true);
        picture.set(a, Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888));
        String text = "行情刷新很快 " + System.nanoTime();
        ((EditText) a.findViewById(R.id.content_et)).setText(text);
        a.findViewById(R.id.commit_btn).performClick();
        assertTrue(Ui.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 20000));

        String kept = new Scanner(new URL("http://www.feedback.example/suggest/").openStream(), "UTF-8")
                .useDelimiter("\\A").next();
        JSONArray list = new JSONObject(kept).getJSONArray("list");
        JSONObject last = list.getJSONObject(list.length() - 1);
        assertEquals(text, last.getString("content"));
        assertEquals("游客", last.getString("user"));
        assertEquals("photo.png", last.getJSONObject("file").getString("filename"));
    }
}
