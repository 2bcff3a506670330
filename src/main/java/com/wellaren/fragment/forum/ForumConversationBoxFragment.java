/*
 * Shows one forum module's conversations as a paged, endlessly scrolling list and passes a tapped
 * conversation to the host activity. The module id comes from the ARG_MODULE_ID argument.
 * onActivityCreated builds the list with a spacer header and a loading footer, then either starts
 * a LoadConversationsTask or re-attaches the adapter from an earlier task. Each task asks the
 * forum service for page + 1 on a background thread. On success it advances page, creates or fills
 * the ConversationAdapter, and drops the footer once a short page marks the end. The refresh menu
 * item and a result from the new-conversation screen both reset page, hasMore and the adapter,
 * then load page 0 again.
 */
package com.wellaren.fragment.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.wellaren.activity.forum.ForumNewConversationActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.us.coins.on.ebay.R;

import app.core.api.ForumApi;
import app.core.data.forum.Conversation;
import app.core.data.forum.ConversationList;
import app.core.data.forum.ForumModule;
import app.core.ui.BackgroundTask;
import app.core.ui.MenuHelper;
import app.core.util.ColorHelper;
import app.core.util.DateHelper;
import app.core.util.DisplayHelper;
import app.core.util.ExceptionLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Fragment state lives in public fields shared by the listeners, the adapter, the load task and
 * the static helpers below. Together, page, hasMore, adapter and loadTask record how far the list
 * has been loaded.
 */
public class ForumConversationBoxFragment extends Fragment {

    // The container Activity must implement this interface so the frag can deliver messages
    public interface OnConversationSelectedListener {

        /** Called when a conversation is selected */
        void onConversationSelected(Long moduleId, String convHash);

    }

    /**
     * Set in onCreate from the activity's application object. Most methods reach the forum service
     * and theme manager through it, so they rely on onCreate having run first.
     */
    public ApplicationContext applicationContext;
    /**
     * Module looked up by moduleId in onActivityCreated; onOptionsItemSelected asks it whether the
     * user is signed in.
     */
    public ForumModule forumManager;

    /**
     * The attaching activity, cast in onAttach; openConversation reports taps to it.
     */
    public OnConversationSelectedListener listener;

    public ListView listView;
    public TextView emptyView;

    // Data
    public int page = -1;
    /**
     * Read from the ARG_MODULE_ID argument and passed on to the service, the started activities
     * and the listener.
     */
    public long moduleId;
    /**
     * Rows asked for per request, and a reply with fewer rows than this ends paging. Example: with
     * 20 per page, a reply of 13 sets hasMore to false.
     */
    public int pageSize = 20;
    /**
     * Created by the first successful load and reused afterwards; refresh clears it rather than
     * replacing it.
     */
    public ConversationAdapter adapter;
    /**
     * Stays true until a page comes back short. While true, the footer is shown and reaching the
     * end of the list may load more.
     */
    public boolean hasMore = true;
    /**
     * Loading row, added in onActivityCreated while hasMore holds. It is removed when paging ends
     * and added again by a refresh.
     */
    public View footerView;
    /**
     * Checked by the scroll listener, which starts no load while it is true; a successful load
     * sets it back to false.
     */
    public boolean loading = false;
    /**
     * The latest load task. Null means no load was ever started, which onActivityCreated uses to
     * choose between a first load and re-attaching earlier results.
     */
    public LoadConversationsTask loadTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        // Any exception during setup is logged and the remaining setup steps are skipped, so the
        // screen can be left partly built.
        try {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            // Assumes the host is an AppCompatActivity with a support action bar; otherwise the
            // cast or the calls below throw and end up in the catch.
            ActionBar actionBar = activity.getSupportActionBar();

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            // A missing key reads as 0, the Bundle default for getLong.
            moduleId = getArguments().getLong("ARG_MODULE_ID");
            forumManager = applicationContext.forumService.getModule(moduleId);

            emptyView = view.findViewById(R.id.empty);
            emptyView.setVisibility(View.GONE);

            if (applicationContext.themeManager.isDarkTheme()) {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
            }

            listView = view.findViewById(R.id.list);
            listView.setVisibility(View.GONE);

            // Add dummy view accounting for Action Bar height
            View header = new View(getActivity());
            // The height is the action bar height plus 2 dp, so the first row starts below an
            // overlaying action bar. The header takes list position 0, which is why
            // openConversation subtracts one from the tapped position.
            header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getActionBarHeight() + DisplayHelper.dpToPx(applicationContext, 2.0f)));
            header.setMinimumHeight(getActionBarHeight());
            // Because the spacer is clickable, it takes its own touches, so they do not turn into
            // item clicks at position 0.
            header.setClickable(true);
            listView.addHeaderView(header);

            // prepare the ListView
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position still counts the header; it is passed on unchanged and
                    // openConversation converts it.
                    onConversationClicked(ForumConversationBoxFragment.this, position);
                }

            });

            // createa Scroll Listener so that scrolling the list to the end will load more
            // items into the bottom of the list.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                /**
                 * Here we start the load task only when the last item of the list
                 * is visible.
                 */
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                    // Fires when the last row, footer included, is in view. Example: with a
                    // header, 20 rows and a footer, totalItemCount is 22; if rows 15 to 21 are
                    // visible, firstVisibleItem 15 plus visibleItemCount 7 equals 22.
                    if (hasMore && visibleItemCount > 0 && totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount
                            && !loading) {
                        // A new task starts only after the previous one has finished, so a running
                        // task blocks overlapping loads. When no task exists yet, the first load
                        // started by onActivityCreated is relied on.
                        if (loadTask != null && loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
                            loadTask = new LoadConversationsTask();
                            loadTask.execute();
                        }
                    }
                }
            });

            // Header and footer are added before any setAdapter call on this list, which older
            // platform versions require. The footer only shows while more pages may follow, and
            // is not selectable, so a tap on it does not reach the item listener.
            if (hasMore) {
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
                listView.addFooterView(footerView, null, false);
            }

            // A task already exists when the view is rebuilt for this same fragment instance. A
            // finished task's adapter is put back on the new list, while a running task will fill
            // the list itself in onPostExecute.
            if (loadTask != null) {
                if (loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
                    if (adapter != null) {
                        if (adapter.getCount() > 0) {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // No adapter after a finished task means the first load failed or its
                        // result arrived while detached, so the empty view is shown.
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // First creation: page starts at -1, so this requests page 0.
                loadTask = new LoadConversationsTask();
                loadTask.execute();
            }
        } catch (Exception ex) {
            ExceptionLogger.log(ex);
        }
    }

    /**
     * Fades the progress bar out. FadeOutListener sets it to GONE only when the animation ends, so
     * the bar stays VISIBLE while it fades. Does nothing once the fragment has no view.
     */
    public final void hideProgressBar() {
        try {
            if (getView() != null) {
                final ProgressBar progress = getView().findViewById(R.id.progress);
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                fadeOutAnimation.setAnimationListener(new FadeOutListener(progress));
                progress.startAnimation(fadeOutAnimation);
            }
        } catch (Exception ex) {
            ExceptionLogger.log(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 8 is the one onOptionsItemSelected uses to open the new-conversation
        // screen. A RESULT_FIRST_USER answer triggers the same reset as the refresh item.
        switch (requestCode) {
            case 8:
                if (resultCode == Activity.RESULT_FIRST_USER) {
                    //refresh
                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }

                    // Back to -1 so the next task asks for page 0.
                    page = -1;
                    hasMore = true;
                    // The footer was removed when the last page arrived; it is added back so the
                    // loading row can show again while scrolling.
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView, null, false);
                    }
                    loadTask = new LoadConversationsTask();
                    loadTask.execute();
                }
                break;
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnConversationSelectedListener; any other activity fails
            // attachment with a ClassCastException naming that activity.
            listener = (OnConversationSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setHasOptionsMenu(true);
        // Requires the application object to be an ApplicationContext; every later use of
        // applicationContext depends on this cast.
        applicationContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

        try {
            // Tint the drawable
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            MenuItem newConversationItem = menu.findItem(R.id.menu_new_conversation);

            // Icons are tinted white when white contrasts with the action bar background, and
            // grey600 otherwise.
            final int contrastColor = ColorHelper.getContrastColor(applicationContext.themeManager.getThemeConfig().ActionBarBgColor);

            if (contrastColor == Color.WHITE) {
                refreshItem.setIcon(R.drawable.refresh);
                MenuHelper.tintIcon(applicationContext, refreshItem, com.just.agentweb.R.color.white);
                newConversationItem.setIcon(R.drawable.pencil_outline);
                MenuHelper.tintIcon(applicationContext, newConversationItem, com.just.agentweb.R.color.white);
            } else {
                refreshItem.setIcon(R.drawable.refresh);
                MenuHelper.tintIcon(applicationContext, refreshItem, R.color.grey600);
                newConversationItem.setIcon(R.drawable.pencil_outline);
                MenuHelper.tintIcon(applicationContext, newConversationItem, R.color.grey600);
            }
        } catch (Exception ex) {
            ExceptionLogger.log(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.forum_conversation_box, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_new_conversation:
                // Users who are not signed in go to sign-in instead. That screen is started from
                // the application context, which needs FLAG_ACTIVITY_NEW_TASK, and it returns no
                // result to this fragment.
                if (!forumManager.isSignedIn()) {
                    Intent intent = new Intent(applicationContext, ForumSignInActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("ARG_MODULE_ID", moduleId);
                    applicationContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(applicationContext, ForumNewConversationActivity.class);
                    intent.putExtra("ARG_MODULE_ID", moduleId);
                    // Request code 8 is matched in onActivityResult, which reloads the list when
                    // this screen answers RESULT_FIRST_USER.
                    startActivityForResult(intent, 8);
                }
                break;
            case R.id.menu_refresh:
                // Refresh is ignored while a load is running, so rows from an old and a new
                // request are never mixed. The adapter is emptied but kept, page goes back to -1
                // so the next request is page 0, and a removed footer is added again.
                if (loadTask == null || loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
                    //refresh
                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }

                    page = -1;
                    hasMore = true;
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView, null, false);
                    }
                    loadTask = new LoadConversationsTask();
                    loadTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_refresh);
        // Refresh is enabled every time the menu is prepared; overlapping refreshes are filtered
        // in onOptionsItemSelected instead.
        item.setEnabled(true);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes this fragment's menu items visible again on every resume.
        setMenuVisibility(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Holds the views of a list row so they are looked up only once
     * when the row view is reused.
     */
    public class ViewHolder {
        public TextView title;
        public TextView author;
        public SimpleDraweeView avatar;
        public TextView shortContent;
        public TextView time;
    }

    /**
     * Resolves the theme's actionBarSize attribute in pixels, giving -1 when the theme does not
     * define it. The TypedArray is recycled right after the read.
     */
    public int getActionBarHeight() {
        int[] actionBarSizeAttr = new int[] {com.just.agentweb.R.attr.actionBarSize};
        TypedArray a = getActivity().obtainStyledAttributes(actionBarSizeAttr);
        int actionBarHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
        return actionBarHeight;
    }

    /**
     * Adapter that shows the conversations of the box, with the author's
     * avatar, name, time and title.
     */
    public class ConversationAdapter extends ArrayAdapter<Conversation> {
        /**
         * The list handed to the constructor and also passed to super; getView reads rows from it
         * by position.
         */
        public List<Conversation> items;
        public ApplicationContext applicationContext;
        /**
         * Row layout that getView inflates, chosen by theme in onPostExecute. Rows are built from
         * this id, not from the resource passed to super.
         */
        public int layoutResId;
        public LayoutInflater inflater;

        public ConversationAdapter(Context context, int resource, List<Conversation> objects, int rowLayoutResId) {
            super(context, resource, objects);
            this.applicationContext = (ApplicationContext) context.getApplicationContext();
            this.items = objects;
            this.layoutResId = rowLayoutResId;
            this.inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Check if an existing view is being reused, otherwise inflate the view
                ViewHolder viewHolder;
                // A fresh row looks up its child views once and stores them in a ViewHolder tag;
                // recycled rows reuse that holder.
                if (convertView == null) {
                    convertView = inflater.inflate(layoutResId, null, false);
                    viewHolder = new ViewHolder();
                    viewHolder.author = convertView.findViewById(R.id.conversationauthor);
                    viewHolder.time = convertView.findViewById(R.id.conversationtime);
                    viewHolder.title = convertView.findViewById(R.id.conversationtitle);
                    viewHolder.shortContent = convertView.findViewById(R.id.shortcontent);
                    viewHolder.avatar = convertView.findViewById(R.id.usericon);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // conversation
                Conversation item = items.get(position);

                String authorName = null;
                String icon_url = null;

                // participants maps user ids to per-user maps. Only the author's entry is read,
                // for icon_url and for a username held as bytes.
                if (item.participants != null) {
                    if (item.participants.containsKey(item.authorId)) {
                        HashMap<String, Object> hm = (HashMap<String, Object>) item.participants.get(item.authorId);
                        if (hm.containsKey("icon_url")) {
                            icon_url = (String) hm.get("icon_url");
                        }

                        if (hm.containsKey("username")) {
                            // The username bytes are decoded with the platform default charset.
                            authorName = new String((byte[]) hm.get("username"));
                        }
                    }

                    // Fresco loads a non-empty icon URL, reusing the old controller of a recycled
                    // row. Without a URL, the default avatar for the current theme is shown.
                    if (icon_url != null && icon_url.length() > 0) {
                        Uri uri = Uri.parse(icon_url);
                        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setUri(uri);
                        builder.setAutoPlayAnimations(true);
                        builder.setOldController(viewHolder.avatar.getController());
                        viewHolder.avatar.setController(builder.build());
                    } else if (applicationContext.themeManager.isDarkTheme()) {
                        viewHolder.avatar.setImageResource(R.drawable.default_avatar_dark);
                    } else {
                        viewHolder.avatar.setImageResource(R.drawable.default_avatar_light);
                    }
                }

                // Falls back to the raw author id when no username was found.
                if (authorName == null) {
                    authorName = item.authorId;
                }

                viewHolder.author.setText(authorName);

                if (item.lastMessageTime != null) {
                    viewHolder.time.setVisibility(View.VISIBLE);
                    // Messages from today show only a time and older ones show a date, both in the
                    // device time zone.
                    if (DateHelper.isSameDay(item.lastMessageTime, new Date())) {
                        viewHolder.time.setText(DateHelper.formatTime(applicationContext, item.lastMessageTime, TimeZone.getDefault()));
                    } else {
                        viewHolder.time.setText(DateHelper.formatDate(applicationContext, item.lastMessageTime, TimeZone.getDefault()));
                    }
                } else {
                    // The text is cleared rather than hidden, so a recycled row does not keep the
                    // previous time.
                    viewHolder.time.setVisibility(View.VISIBLE);
                    viewHolder.time.setText("");
                }

                // Colors are set on every bind, so a recycled row follows whichever theme is
                // active now.
                if (applicationContext.themeManager.isDarkTheme()) {
                    //Dark theme
                    viewHolder.title.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
                    viewHolder.time.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_footer));
                    viewHolder.author.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_footer));
                    viewHolder.shortContent.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_footer));
                } else {
                    //Light theme
                    viewHolder.title.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
                    viewHolder.time.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_footer));
                    viewHolder.author.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_footer));
                    viewHolder.shortContent.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_footer));
                }

                // Rows without a title hide the title view.
                if (item.title != null && item.title.length() > 0) {
                    viewHolder.title.setVisibility(View.VISIBLE);
                    viewHolder.title.setText(item.title);
                } else {
                    viewHolder.title.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                // A failure while binding is logged, and the row is returned as far as it was
                // filled.
                ExceptionLogger.log(ex);
            }

            // Return the completed view to render on screen
            return convertView;
        }
    }

    /**
     * Loads one page per execution. onPreExecute shows the progress bar, doInBackground asks the
     * service for page + 1, and onPostExecute merges the rows into the adapter. Callers create a
     * new task for each page.
     */
    public class LoadConversationsTask extends BackgroundTask<Void, Void, ForumApi.Result<ConversationList>> {

        public LoadConversationsTask() {
        }

        @Override
        public void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            showProgressBarStatic(ForumConversationBoxFragment.this);
        }

        @Override
        public ForumApi.Result<ConversationList> doInBackground(Void... params) {
            try {
                // Example: after a reset page is -1, so page 0 is requested. After two successful
                // loads page is 1, and the next request is page 2.
                return applicationContext.forumService.getConversations(moduleId, page + 1, pageSize);
            } catch (Exception ex) {
                // Any exception becomes a null result, which onPostExecute treats as a failure.
                ExceptionLogger.log(ex);
                return null;
            }
        }

        @Override
        public void onPostExecute(ForumApi.Result<ConversationList> result) {
            // A result that arrives after the fragment has left its activity is dropped, because
            // the view updates and getString need an attached fragment.
            if (!ForumConversationBoxFragment.this.isAdded()) {
                return;
            }

            if (result != null && result.success && result.data != null && result.data.conversations != null
                    && result.data.conversations.size() >= 0) {
                // Counts the page just received, so the next task asks for the one after it.
                page++;

                // The first successful load wraps the received list in a new adapter using the
                // card layout for the current theme; later loads append to the existing adapter.
                if (adapter == null) {
                    if (applicationContext.themeManager.isDarkTheme()) {
                        adapter = new ConversationAdapter(applicationContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_dark);
                    } else {
                        adapter = new ConversationAdapter(applicationContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_light);
                    }
                    listView.setAdapter(adapter);
                } else {
                    adapter.addAll(result.data.conversations);
                    // Re-attaches the adapter if the list has none, for example when the view was
                    // rebuilt while this task was running.
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    }
                }

                // A short page, even an empty one, ends paging. With pageSize 20, a reply of 20
                // keeps hasMore true and a reply of 7 clears it.
                if (result.data.conversations.size() < pageSize) {
                    hasMore = false;
                }

                if (!hasMore) {
                    listView.removeFooterView(footerView);
                }

                if (adapter != null && adapter.getCount() != 0) {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                // After the first page, the selection moves to the first row below the spacer
                // header.
                if (page == 0) {
                    listView.setSelectionAfterHeaderView();
                }

                loading = false;

                hideProgressBarStatic(ForumConversationBoxFragment.this);
            } else {
                // Rows from earlier pages stay on screen; the empty view shows only when none were
                // loaded.
                if (adapter == null || adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                // The server's message is preferred; a null result or a blank message falls back
                // to the standard error text.
                String message;
                if (result != null && result.message != null && result.message.length() > 0) {
                    message = result.message;
                } else {
                    message = ForumConversationBoxFragment.this.getString(R.string.standard_error_message);
                }

                Toast.makeText(ForumConversationBoxFragment.this.getActivity(), message, Toast.LENGTH_LONG).show();
            }

            // The progress bar is hidden on both outcomes.
            hideProgressBarStatic(ForumConversationBoxFragment.this);
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

    }

    /**
     * Hides the given progress bar when the fade-out ends; the other callbacks do nothing.
     */
    public class FadeOutListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Converts a list position to an adapter index by skipping the header: tapping the first
     * conversation gives position 1 and item 0. The chosen conversation is stored in the shared
     * forum data before the listener receives the module id and conversation id.
     */
    public final void openConversation(int position) {
        Conversation item = adapter.getItem(position - 1);
        applicationContext.forumData.selectedConversation = item;
        listener.onConversationSelected(moduleId, item.id);
    }

    public final void showProgressBar() {
        try {
            // Unlike hideProgressBar, this does not check for a view; a missing view ends in the
            // catch and is logged.
            final ProgressBar progress = getView().findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ExceptionLogger.log(ex);
        }
    }

    /**
     * The static helpers below forward to the fragment's methods or read and write its fields, for
     * code that holds a fragment reference.
     */
    public static void onConversationClicked(ForumConversationBoxFragment forumConversationBoxFragment,
            int position) {
        forumConversationBoxFragment.openConversation(position);
    }

    public static boolean hasMore(ForumConversationBoxFragment forumConversationBoxFragment) {
        return forumConversationBoxFragment.hasMore;
    }

    public static View getFooterView(ForumConversationBoxFragment forumConversationBoxFragment) {
        return forumConversationBoxFragment.footerView;
    }

    public static boolean setHasMore(ForumConversationBoxFragment forumConversationBoxFragment,
            boolean hasMore) {
        forumConversationBoxFragment.hasMore = hasMore;
        // Returns the value that was just set.
        return hasMore;
    }

    public static TextView getEmptyView(ForumConversationBoxFragment forumConversationBoxFragment) {
        return forumConversationBoxFragment.emptyView;
    }

    public static void hideProgressBarStatic(
            ForumConversationBoxFragment forumConversationBoxFragment) {
        forumConversationBoxFragment.hideProgressBar();
    }

    public static void showProgressBarStatic(
            ForumConversationBoxFragment forumConversationBoxFragment) {
        forumConversationBoxFragment.showProgressBar();
    }

    public static boolean isLoading(ForumConversationBoxFragment forumConversationBoxFragment) {
        return forumConversationBoxFragment.loading;
    }

    public static boolean setLoading(ForumConversationBoxFragment forumConversationBoxFragment,
            boolean loading) {
        forumConversationBoxFragment.loading = loading;
        return loading;
    }

    public static LoadConversationsTask getLoadTask(ForumConversationBoxFragment forumConversationBoxFragment) {
        return forumConversationBoxFragment.loadTask;
    }

    public static LoadConversationsTask setLoadTask(ForumConversationBoxFragment forumConversationBoxFragment,
            LoadConversationsTask task) {
        forumConversationBoxFragment.loadTask = task;
        return task;
    }

    public static int getPage(ForumConversationBoxFragment forumConversationBoxFragment) {
        return forumConversationBoxFragment.page;
    }

    public static int incrementPage(ForumConversationBoxFragment forumConversationBoxFragment) {
        // Post-increment: returns page as it was before the change. For example, 3 is returned and
        // page becomes 4.
        return forumConversationBoxFragment.page++;
    }

    public static long getModuleId(ForumConversationBoxFragment forumConversationBoxFragment) {
        return forumConversationBoxFragment.moduleId;
    }

    public static int getPageSize(ForumConversationBoxFragment forumConversationBoxFragment) {
        return forumConversationBoxFragment.pageSize;
    }

    public static ConversationAdapter getAdapter(ForumConversationBoxFragment forumConversationBoxFragment) {
        return forumConversationBoxFragment.adapter;
    }

    public static ConversationAdapter setAdapter(ForumConversationBoxFragment forumConversationBoxFragment,
            ConversationAdapter adapter) {
        forumConversationBoxFragment.adapter = adapter;
        return adapter;
    }

    public static ListView getListView(ForumConversationBoxFragment forumConversationBoxFragment) {
        return forumConversationBoxFragment.listView;
    }
}
