package com.elvetix.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.core.UiTask;
import app.core.ValueHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A series page applying a loaded season (UiTask kind 16). */
@RunWith(RobolectricTestRunner.class)
public class PgcDetailActivityTest {
    private static JSONObject episode(long id, String label) throws Exception {
        return new JSONObject().put("id", id).put("aid", id * 10).put("bvid", "BV" + id).put("cid", id * 100)
                .put("title", label).put("long_title", "Episode " + label).put("duration", 1440000);
    }

    @Test
    public void unfinishedSeriesListsNewestFirstWithExtrasAsTheirOwnGroupAndResumesTheServersEpisode() throws Exception {
        PgcDetailActivity activity = Robolectric.buildActivity(PgcDetailActivity.class,
                new Intent().putExtra("season_id", 33L)).setup().get();
        JSONObject season = new JSONObject().put("type", 1)
                .put("publish", new JSONObject().put("is_finish", 0))
                .put("episodes", new JSONArray().put(episode(1, "1")).put(episode(2, "2")).put(episode(3, "3")))
                .put("section", new JSONArray().put(new JSONObject().put("title", "PV")
                        .put("episodes", new JSONArray().put(episode(9, "PV1")))))
                .put("user_status", new JSONObject().put("follow", 1)
                        .put("progress", new JSONObject().put("last_ep_id", 2)));
        ValueHolder holder = new ValueHolder();
        holder.value = season;
        new UiTask(activity, holder, true, 16).run();
        assertEquals(4, activity.episodes.size());
        assertEquals(3L, activity.episodes.get(0).id);
        assertFalse(activity.currentAscending);
        assertEquals(3, activity.sortedCount);
        assertEquals(2, activity.sections.size());
        assertEquals(2L, activity.currentEpisodeId);
        assertTrue(activity.followed);
        assertEquals(3, activity.getEpisodeCount(0));
        assertEquals(3, activity.getEpisodeOffset(1));
    }
}
