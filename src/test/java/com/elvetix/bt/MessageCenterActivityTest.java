/*
 * Tests the message center screen in Robolectric against the shared API stub, which starts once
 * for the class and stops after all tests. Each test resets the account store to account 0, so
 * only tests that call login see a logged-in user. Loads run off the main thread, so every check
 * waits through await, which runs the main looper until the condition holds. The tests cover being
 * turned away without a login, loading and dirty flags across tabs with a reply's link opening its
 * video, and opening and closing a conversation by remote keys.
 */
package com.elvetix.bt;

import static com.elvetix.bt.DynamicDetailActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import app.core.AccountStore;
import app.core.BilibiliApiTest;
import app.core.MessageCenterView;
import app.core.MessageClickListener;
import app.core.MessageItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The message center as the profile page opens it, against the stub's message feeds. */
@RunWith(RobolectricTestRunner.class)
public final class MessageCenterActivityTest {
    @BeforeClass
    public static void stub() throws Exception {
        BilibiliApiTest.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        BilibiliApiTest.stopStub();
    }

    @Before
    public void setUp() {
        // Account state is static and login tests change it, so it is reset here before every
        // test.
        AccountStore.init(RuntimeEnvironment.getApplication());
        // With account 0 active the activity sees no login, which the first test relies on.
        AccountStore.setActiveAccount(0);
    }

    @Test
    public void notLoggedInAsksToLogInAndCloses() {
        // setup() runs create, start and resume, and the activity is already finishing when it
        // returns.
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.common_login_required), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadMarksRepliesMentionsAndLikesThenALinkedVideoOpens() throws Exception {
        BilibiliApiTest.login();
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class,
                new Intent().putExtra("initial_tab", 1)).setup().get();
        // The screen's MessageCenterView is the first child of the window's content frame.
        MessageCenterView view = (MessageCenterView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Loading tab 1 fills its list with the stub's one reply and flags tabs 2 and 3 dirty,
        // while tab 1 itself stays clean.
        await(() -> view.tabDirty[2] && view.tabItems[1].size() == 1);
        assertTrue(view.tabDirty[3]);
        assertFalse(view.tabDirty[1]);
        MessageItem reply = view.tabItems[1].get(0);
        for (int tab = 2; tab <= 3; tab++) {
            // Selecting tabs 2 and 3 in turn loads each, and the load of tab 3 clears its dirty
            // flag.
            view.selectTab(tab, true);
            // The lambda needs an effectively final copy of the loop index.
            int t = tab;
            await(() -> view.tabItems[t].size() == 1);
        }
        assertFalse(view.tabDirty[3]);
        // The reply is about a video: its link resolves and the video opens.
        new MessageClickListener(view, reply, 1).onClick(view);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        // The id 1001 is the aid of the video the stub's reply links to.
        assertEquals(1001L, next.getLongExtra("aid", 0));
    }

    /** A key as the remote sends it to the window: DOWN then UP, then the posted work runs. */
    private static void press(MessageCenterActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Without this idle, the focus checks after a press would still see the old focus.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPrivateConversationOpensWithOkAndClosesWithBack() throws Exception {
        BilibiliApiTest.login();
        // Outside touch mode, views take focus as they do with a remote, which the D-pad focus
        // checks need.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        MessageCenterView view = (MessageCenterView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View decor = activity.getWindow().getDecorView();
        // Waits until the stub's single session row is shown and focus sits on the first tab.
        await(() -> view.recyclerView.getChildCount() == 1 && decor.findFocus() == view.tabViews.get(0));
        // DOWN from the private tab to Alice's session, OK opens the conversation with both sides' messages.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        View row = decor.findFocus();
        // A focused direct child of the list is a session row rather than a tab.
        assertEquals(view.recyclerView, row.getParent());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> MainScreenTest.find(view.recyclerView, "Which train do you take?") != null);
        assertTrue(MainScreenTest.find(view.recyclerView, "See you at the station!") != null);
        assertEquals("Alice Up", view.titleView.getText().toString());
        // The tab bar stays hidden while a conversation is open.
        assertEquals(View.GONE, view.tabBar.getVisibility());
        assertEquals(view.recyclerView, decor.findFocus().getParent());
        // BACK closes it: the sessions again, focus on the session that was open, the screen stays.
        press(activity, KeyEvent.KEYCODE_BACK);
        await(() -> MainScreenTest.find(view.recyclerView, "Which train do you take?") == null);
        assertEquals(View.VISIBLE, view.tabBar.getVisibility());
        assertTrue(MainScreenTest.find(decor.findFocus(), "Alice Up") != null);
        // The view handles BACK itself, so the activity does not finish.
        assertFalse(activity.isFinishing());
    }
}
