/*
 * Signs a user in to one forum module. The button reads the user name and password and starts a
 * SignInTask, whose doInBackground calls ForumService.signIn; that logs in through the module's
 * cookie-keeping client and marks the module signed in. A successful result closes the screen, and
 * any other result shows the server's message or the standard error.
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

public class ForumSignInActivity extends AppCompatActivity {

    public ApplicationContext applicationContext;
    public long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        applicationContext = (ApplicationContext) getApplicationContext();
        // A missing extra gives module 0.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SignInTask().execute(((EditText) findViewById(R.id.user_name)).getText().toString(),
                        ((EditText) findViewById(R.id.password)).getText().toString());
            }
        });
    }

    public class SignInTask extends BackgroundTask<String, Void, ForumApi.Result<Object>> {

        @Override
        public ForumApi.Result<Object> doInBackground(String... fields) {
            try {
                // Exceptions are logged and turned into null, so onPostExecute still runs and
                // shows the standard error.
                return applicationContext.forumService.signIn(moduleId, fields[0], fields[1]);
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
                return null;
            }
        }

        @Override
        public void onPostExecute(ForumApi.Result<Object> result) {
            if (result != null && result.success) {
                // No result code is set, so the caller receives the default RESULT_CANCELED even
                // after a successful sign-in.
                finish();
            } else {
                Toast.makeText(ForumSignInActivity.this, result != null && result.message != null && result.message.length() > 0
                        ? result.message : getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
            }
        }
    }
}
