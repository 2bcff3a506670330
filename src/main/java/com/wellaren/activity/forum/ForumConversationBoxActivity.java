/*
 * Places a ForumConversationBoxFragment in the content area with the module id from an integer
 * resource, and acts as its selection listener. On a selection it reads the shared ForumData from
 * the application object and shows the conversation's title in a toast.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.ForumConversationBoxFragment;
import com.us.coins.on.ebay.R;

import app.core.data.forum.Conversation;

/**
 * Shows the conversations of the forum module named in the settings.
 */
public class ForumConversationBoxActivity extends AppCompatActivity
        implements ForumConversationBoxFragment.OnConversationSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // The integer resource is widened to long under "ARG_MODULE_ID", the same key the
            // other forum screens read with getLongExtra.
            args.putLong("ARG_MODULE_ID", getResources().getInteger(R.integer.forum_module_id));
            ForumConversationBoxFragment fragment = new ForumConversationBoxFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onConversationSelected(Long moduleId, String convHash) {
        // Neither parameter is read. ForumData.selectedConversation must be set before this call,
        // because a null one fails on title.
        Conversation conversation = ((ApplicationContext) getApplicationContext()).forumData.selectedConversation;
        Toast.makeText(this, conversation.title, Toast.LENGTH_SHORT).show();
    }
}
