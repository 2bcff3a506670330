/*
 * Collects the recipient, subject and message and sends them as a new forum conversation. A click
 * reads the three fields on the main thread and starts a SendTask, whose doInBackground calls
 * ForumService on a pool thread. onPostExecute then either finishes the screen or shows a toast
 * with the server's message or the standard error.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.us.coins.on.ebay.R;

import app.core.api.ForumApi;
import app.core.ui.BackgroundTask;
import app.core.util.ExceptionLogger;

/**
 * Sends a new conversation; a sent one closes the screen with result 1 (RESULT_FIRST_USER).
 */
public class ForumNewConversationActivity extends AppCompatActivity {

    public ApplicationContext applicationContext;
    public long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_new_conversation);
        applicationContext = (ApplicationContext) getApplicationContext();
        // A missing extra gives module 0, for which ForumService still creates a module.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click starts a new task, since one task runs only once. The argument order
                // fixes fields[0] as the recipient, fields[1] as the subject and fields[2] as the
                // body.
                new SendTask().execute(((EditText) findViewById(R.id.recipient)).getText().toString(),
                        ((EditText) findViewById(R.id.subject)).getText().toString(),
                        ((EditText) findViewById(R.id.message)).getText().toString());
            }
        });
    }

    public class SendTask extends BackgroundTask<String, Void, ForumApi.Result<Object>> {

        @Override
        public ForumApi.Result<Object> doInBackground(String... fields) {
            try {
                // Any failure, from a bad address to a network error, is logged and turned into
                // null, so onPostExecute still runs.
                return applicationContext.forumService.newConversation(moduleId, fields[0], fields[1], fields[2]);
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
                return null;
            }
        }

        @Override
        public void onPostExecute(ForumApi.Result<Object> result) {
            if (result != null && result.success) {
                setResult(RESULT_FIRST_USER);
                finish();
            } else {
                // The server's text is shown when it is non-empty; a null result, or a null or
                // empty message, falls back to the standard error string.
                Toast.makeText(ForumNewConversationActivity.this, result != null && result.message != null && result.message.length() > 0
                        ? result.message : getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
            }
        }
    }
}
