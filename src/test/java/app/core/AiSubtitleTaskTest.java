/*
 * Checks that AiSubtitleTask posts a vote on a command card to the stub server and then updates
 * the card. setUp builds a two-option card with a submit view and wires it into a player activity
 * as its active command card. Each test logs in, runs the task on the test thread, drains the main
 * looper and checks the option labels, the submit view and the activity's recorded votes. The stub
 * server is started once for the class and stopped after all tests.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.NativePlayerActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** AiSubtitleTask's vote of a command-danmaku vote card, posted to the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public final class AiSubtitleTaskTest {
    private NativePlayerActivity activity;
    private LinearLayout card;
    private TextView yes;
    private TextView no;
    private DanmakuCommand command;
    private VoteInfo vote;

    @BeforeClass
    public static void startStub() throws Exception {
        BilibiliApiTest.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        BilibiliApiTest.stopStub();
    }

    @Before
    public void setUp() throws Exception {
        AccountStore.init(RuntimeEnvironment.getApplication());
        // Account 0 is made active so the refusal test's getActivePrefs edits the preferences of
        // this account.
        AccountStore.setActiveAccount(0);
        activity = Robolectric.buildActivity(NativePlayerActivity.class).get();
        // The vote card as PlayerTickTask shows it.
        card = new LinearLayout(activity);
        yes = new TextView(activity);
        no = new TextView(activity);
        TextView submit = new TextView(activity);
        // Command id 7 is the key the activity later stores the chosen option under in
        // votedOptions.
        command = new DanmakuCommand(7L, "#VOTE#", 12000, 5000, new JSONObject());
        vote = new VoteInfo(command, 99L, List.of(new VoteOption(0, 1, "Yes"), new VoteOption(1, 0, "No")), false, -1,
                new TextView(activity), null, submit);
        card.setTag(vote);
        // The activity's card, option views and active command all point at the objects built
        // here, so the task's updates can be read back from them.
        activity.commandCard = card;
        activity.voteOptionViews = List.of(yes, no);
        activity.activeCommand = command;
    }

    @Test
    public void voteReachesTheStubAndIsCountedOnTheCard() throws Exception {
        BilibiliApiTest.login();
        new AiSubtitleTask(170001L, 2001L, command, vote, (VoteOption) vote.options.get(1), activity, card).run();
        // The card update is only visible after the main looper is idled, so every assertion
        // follows this step.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Yes  50%", yes.getText().toString());
        assertEquals("No  50%", no.getText().toString());
        assertEquals(View.GONE, vote.submitView.getVisibility());
        // The chosen option was index 1, and that index is recorded under command id 7.
        assertEquals(1, activity.votedOptions.get(7L));
    }

    @Test
    public void voteTheStubRefusesLeavesTheCardOpen() throws Exception {
        BilibiliApiTest.login();
        // A wrong CSRF token: the stub answers -111.
        AccountStore.getActivePrefs().edit().putString("bili_jct", "wrong").commit();
        new AiSubtitleTask(170001L, 2001L, command, vote, (VoteOption) vote.options.get(0), activity, card).run();
        shadowOf(Looper.getMainLooper()).idle();
        // On refusal the card's tag is replaced by a different VoteInfo instead of keeping the one
        // passed in.
        assertNotSame(vote, card.getTag());
        assertTrue(card.getTag() instanceof VoteInfo);
        assertEquals("", yes.getText().toString());
        assertEquals(View.VISIBLE, vote.submitView.getVisibility());
        // A refused vote leaves no entry in votedOptions.
        assertTrue(activity.votedOptions.isEmpty());
    }
}
