/*
 * Runs the conversation box screen against a local Python forum server seeded with 25
 * conversations and checks paging, refresh, sign-in before posting, row taps, error toasts, row
 * contents and theme colours. Each test starts a fresh server and points forum module 1 at it,
 * then launch() builds the activity and waits for the fragment's load task. Loads run in the
 * background, so waitFor() idles the main looper between polls until the posted results are
 * delivered. Rows are read by asking the adapter for a new view, so each read shows the adapter's
 * current data.
 */
package com.wellaren.fragment.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.activity.forum.ForumConversationBoxActivity;
import com.wellaren.activity.forum.ForumNewConversationActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.us.coins.on.ebay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import app.core.data.forum.Conversation;
import app.core.ui.BackgroundTask;
import app.core.util.DateHelper;

@RunWith(RobolectricTestRunner.class)
public class ForumConversationBoxFragmentTest {

    /**
     * Server process for the current test. Some tests kill it early to make forum calls fail.
     */
    public Process server;
    public ApplicationContext app;

    /** Starts the forum stand-in with 25 conversations and points module 1 at it. */
    @Before
    public void startForum() throws Exception {
        // Conversation i is written by user i % 2 + 1, so conversation 1 has author 2 and
        // conversation 2 has author 1, and its day digit is i % 9 + 1, which always stays between
        // 1 and 9.
        String conversations = "";
        for (int i = 1; i <= 25; i++) {
            conversations += (i > 1 ? "," : "") + "{'id': 'c" + i + "', 'subject': 'Subject " + i + "', 'author': '" + (i % 2 + 1)
                    + "', 'participants': ['1', '2'], 'time': '2026-01-0" + (i % 9 + 1) + "T10:00:00'}";
        }
        File data = File.createTempFile("forum", ".json");
        // The JSON is written with single quotes for readability, and replace() turns them into
        // the double quotes that JSON requires.
        Files.writeString(data.toPath(), ("{'users': [{'id': '1', 'username': 'alice', 'password': 'secret'},"
                + " {'id': '2', 'username': 'bob', 'password': 'hunter2'}], 'conversations': [" + conversations + "]}").replace('\'', '"'));
        server = new ProcessBuilder("python3", "stubs/forum_server.py", data.getPath()).start();
        // The server's first output line is taken as its port. readLine blocks until the server
        // prints it, so the URL is only set once the server is listening.
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        app.forumService.getModule(1).url = "http://127.0.0.1:" + port + "/";
    }

    @After
    public void stopForum() {
        server.destroy();
    }

    /**
     * Polls for at most 500 rounds of about 10 ms, roughly five seconds. The final assertTrue
     * fails the test if the condition never became true.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    public ForumConversationBoxActivity activity;
    public ForumConversationBoxFragment fragment;

    public void launch() throws Exception {
        activity = Robolectric.buildActivity(ForumConversationBoxActivity.class).setup().get();
        // The fragment is looked up in the android.R.id.content container, where the activity is
        // expected to have placed it.
        fragment = (ForumConversationBoxFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitForLoad();
    }

    public void waitForLoad() throws Exception {
        waitFor(() -> fragment.loadTask.getStatus() == BackgroundTask.Status.FINISHED);
    }

    public View row(int position) {
        // Passing a null convertView makes the adapter inflate a new row each time, so later
        // changes to the data show up on the next call.
        return fragment.adapter.getView(position, null, fragment.listView);
    }

    public String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheFirstPageWithAuthorTimeAndTitle() throws Exception {
        launch();
        assertEquals(20, fragment.adapter.getCount());
        assertEquals(View.VISIBLE, fragment.listView.getVisibility());
        View row = row(0);
        assertEquals("Subject 1", text(row, R.id.conversationtitle));
        // Conversation 1 has author id 2 (1 % 2 + 1), so the row shows user 2's username rather
        // than the id.
        assertEquals("bob", text(row, R.id.conversationauthor));
        // The expected time text comes from the same DateHelper call on the item's own time, which
        // avoids depending on the test machine's time zone.
        assertEquals(DateHelper.formatDate(app, fragment.adapter.getItem(0).lastMessageTime, TimeZone.getDefault()),
                text(row, R.id.conversationtime));
    }

    public void scrollToEnd() throws Exception {
        // Dragged like a finger would, a list height at a time.
        for (int i = 0; i < 10; i++) {
            // The looper is idled after each scroll so the list's scroll handling can see that the
            // end was reached and start the next page.
            fragment.listView.scrollListBy(fragment.listView.getHeight());
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitForLoad();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndAShortPageEndsPaging() throws Exception {
        launch();
        scrollToEnd();
        // Page two brings conversations 21 to 25. That is 5 rows, fewer than the 20 on a full
        // page, so hasMore turns false and the loading footer is removed.
        assertEquals(25, fragment.adapter.getCount());
        assertEquals("Subject 21", fragment.adapter.getItem(20).title);
        assertFalse(fragment.hasMore);
        assertEquals(0, fragment.listView.getFooterViewsCount());
    }

    @Test
    public void refreshLoadsPageZeroAgainAndPagingGoesOn() throws Exception {
        launch();
        scrollToEnd();
        // Refresh goes back to page zero and shows one page of 20 with the footer again, which
        // proves paging state was reset and not just the rows.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitForLoad();
        assertEquals(0, fragment.page);
        assertEquals(20, fragment.adapter.getCount());
        assertEquals(1, fragment.listView.getFooterViewsCount());
        scrollToEnd();
        assertEquals(25, fragment.adapter.getCount());
    }

    @Test
    public void newConversationSignsInFirstThenSendsAndReloads() throws Exception {
        launch();
        shadowOf(activity).clickMenuItem(R.id.menu_new_conversation);
        // While signed out, the new-conversation item starts the sign-in screen with a plain
        // startActivity rather than for a result.
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ForumSignInActivity.class.getName(), signIn.getComponent().getClassName());
        ForumSignInActivity signInActivity = Robolectric.buildActivity(ForumSignInActivity.class, signIn).setup().get();
        ((EditText) signInActivity.findViewById(R.id.user_name)).setText("alice");
        ((EditText) signInActivity.findViewById(R.id.password)).setText("secret");
        signInActivity.findViewById(R.id.sign_in).performClick();
        waitFor(signInActivity::isFinishing);
        assertTrue(fragment.forumManager.isSignedIn());

        // Once signed in, the same menu item opens the compose screen for a result instead.
        shadowOf(activity).clickMenuItem(R.id.menu_new_conversation);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumNewConversationActivity.class.getName(), started.intent.getComponent().getClassName());
        ForumNewConversationActivity send = Robolectric.buildActivity(ForumNewConversationActivity.class, started.intent).setup().get();
        ((EditText) send.findViewById(R.id.recipient)).setText("bob");
        ((EditText) send.findViewById(R.id.subject)).setText("Half dimes");
        ((EditText) send.findViewById(R.id.message)).setText("Any left?");
        send.findViewById(R.id.send).performClick();
        waitFor(send::isFinishing);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(send).getResultCode());

        // Passing the compose screen's result code back to the fragment triggers a reload. The new
        // conversation then comes first, with user 1's username as author.
        shadowOf(activity).receiveResult(started.intent, shadowOf(send).getResultCode(), null);
        waitForLoad();
        assertEquals("Half dimes", fragment.adapter.getItem(0).title);
        assertEquals("alice", text(row(0), R.id.conversationauthor));
    }

    @Test
    public void tappedRowIsSelectedAndReachesTheActivity() throws Exception {
        launch();
        // Position 3 with id 3 ends up selecting conversation c3, the item that row(2) shows. The
        // fragment also toasts its title.
        fragment.listView.performItemClick(row(2), 3, 3);
        assertEquals("c3", app.forumData.selectedConversation.id);
        assertEquals("Subject 3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedCallsShowTheForumsMessageOrTheStandardText() throws Exception {
        launch();
        // A page size of zero makes the server refuse the range. The toast shows the forum's own
        // message, and the empty view appears because no rows came back.
        fragment.pageSize = 0;
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitForLoad();
        assertEquals("last_num is before start_num", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());

        server.destroy();
        // Waiting for the process to exit means the next refresh really fails to connect, which
        // must produce the standard error text.
        server.waitFor();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitForLoad();
        assertEquals(activity.getString(R.string.standard_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedLaterPageKeepsTheRowsAndTappingTheFooterOpensNothing() throws Exception {
        launch();
        server.destroy();
        server.waitFor();
        // The server is gone before page two is asked for. The 20 rows already loaded must stay
        // visible and the empty view must stay hidden.
        scrollToEnd();
        assertEquals(View.VISIBLE, fragment.listView.getVisibility());
        assertEquals(View.GONE, fragment.emptyView.getVisibility());
        View footer = fragment.footerView;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A real down/up pair is dispatched 10 pixels inside the footer, so the list's own
            // touch handling decides what was tapped rather than performItemClick.
            fragment.listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, footer.getLeft() + 10, footer.getTop() + 10, 0));
        }
        // Idling for a second lets any delayed click callback run before checking that no
        // conversation was selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(app.forumData.selectedConversation);
    }

    @Test
    public void rowsShowUsernameOrAuthorIdTodaysTimeOrDateAndHideAnEmptyTitle() throws Exception {
        launch();
        Conversation conversation = new Conversation();
        // No user has id 9, so the row falls back to showing the raw author id.
        conversation.authorId = "9";
        conversation.participants = new HashMap<>();
        // A time of now is shown as a time of day by formatTime, unlike the formatDate text
        // expected for the seeded rows.
        conversation.lastMessageTime = new Date();
        conversation.title = "";
        fragment.adapter.clear();
        fragment.adapter.add(conversation);
        View row = row(0);
        assertEquals("9", text(row, R.id.conversationauthor));
        assertEquals(DateHelper.formatTime(app, conversation.lastMessageTime, TimeZone.getDefault()), text(row, R.id.conversationtime));
        assertEquals(View.GONE, row.findViewById(R.id.conversationtitle).getVisibility());
        // With no participant entry for the author, the icon view is given no image controller.
        assertNull(((SimpleDraweeView) row.findViewById(R.id.usericon)).getController());

        HashMap<String, Object> author = new HashMap<>();
        author.put("icon_url", "http://127.0.0.1/9.png");
        // Adding a participant entry with an icon_url for the author makes a newly built row
        // attach an image controller.
        conversation.participants.put("9", author);
        assertNotNull(((SimpleDraweeView) row(0).findViewById(R.id.usericon)).getController());
    }

    /** The colour that the icon is tinted with. */
    public int iconColor(Menu menu, int id) {
        // Reads the icon drawable's private mBlendModeFilter field through reflection and takes
        // the colour it tints with.
        return ((BlendModeColorFilter) ReflectionHelpers.getField(menu.findItem(id).getIcon(), "mBlendModeFilter")).getColor();
    }

    @Test
    public void themeChoosesRowLayoutColoursAndMenuIconTint() throws Exception {
        launch();
        Menu menu = new MenuBuilder(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        // With the default light theme, menu icons are tinted white.
        assertEquals(Color.WHITE, iconColor(menu, R.id.menu_refresh));
        assertEquals(activity.getColor(R.color.theme_light_title), ((TextView) row(0).findViewById(R.id.conversationtitle)).getCurrentTextColor());

        app.themeManager.darkTheme = true;
        app.themeManager.themeConfig.ActionBarBgColor = Color.WHITE;
        // launch() builds a new activity and fragment, so the changed theme settings are read when
        // the menu and rows are created.
        launch();
        menu = new MenuBuilder(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        // With a white action bar in the dark theme, menu icons are tinted grey600 instead of
        // white.
        assertEquals(activity.getColor(R.color.grey600), iconColor(menu, R.id.menu_new_conversation));
        View row = row(0);
        assertEquals(activity.getColor(R.color.theme_dark_title), ((TextView) row.findViewById(R.id.conversationtitle)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.theme_dark_background), ((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor());
    }
}
