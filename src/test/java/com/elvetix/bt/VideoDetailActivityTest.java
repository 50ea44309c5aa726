package com.elvetix.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.core.VideoInfoApplier;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The video page as the main screen opens it, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {
    private VideoDetailActivity open() {
        Intent intent = new Intent().putExtra("bvid", "BV1xx411c7mD").putExtra("title", "A video")
                .putExtra("owner_name", "Uploader").putExtra("owner_mid", 42L).putExtra("view", 12345L);
        return Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
    }

    @Test
    public void extrasFillThePageUntilTheDetailArrives() {
        VideoDetailActivity activity = open();
        assertEquals("BV1xx411c7mD", activity.bvid);
        assertEquals("A video", activity.titleView.getText().toString());
        assertEquals(42L, activity.ownerMid);
        assertTrue(activity.hasMid);
    }

    @Test
    public void videoGoneShowsTheReasonAndStillEndsLoading() {
        VideoDetailActivity activity = open();
        new VideoInfoApplier(activity, null, null, null, null, 42L, "Uploader", "", new ArrayList(), false, null,
                new ArrayList(), null, "", 0L).run();
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertEquals(View.VISIBLE, activity.contentScroll.getVisibility());
        assertTrue(activity.infoLoaded);
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void likeWithoutLoginAsksToLogInAndSendsNothing() {
        VideoDetailActivity activity = open();
        activity.onActionClicked("like");
        assertFalse(activity.actionBusy);
        assertEquals(activity.getString(R.string.video_detail_login_required), ShadowToast.getTextOfLatestToast());
    }
}
