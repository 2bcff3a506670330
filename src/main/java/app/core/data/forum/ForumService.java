/*
 * Keeps one ForumModule per module id, all pointed at the forum address from the string resources,
 * and routes forum calls to that module's client. Each call goes through getModule, then the
 * module's lazily made ForumApi, then the XML-RPC method, and signIn also records a successful
 * login on the module. Errors from address parsing or from the call itself pass up as exceptions
 * for the caller to handle.
 */
package app.core.data.forum;

import android.content.Context;

import com.us.coins.on.ebay.R;

import java.util.HashMap;

import app.core.api.ForumApi;

/**
 * The forum modules of the app, each with its own client, and the forum calls made through them.
 */
public class ForumService {
    public final String forumUrl;
    public final HashMap<Long, ForumModule> modules = new HashMap<>();

    public ForumService(Context context) {
        forumUrl = context.getString(R.string.forum_url);
    }

    /**
     * Synchronized so two threads asking for a new id at once get one module, not two with
     * separate clients and cookies.
     */
    public synchronized ForumModule getModule(long moduleId) {
        ForumModule module = modules.get(moduleId);
        if (module == null) {
            module = new ForumModule(moduleId, forumUrl);
            modules.put(moduleId, module);
        }
        return module;
    }

    /** Asks for the rows page * pageSize to page * pageSize + pageSize - 1. */
    public ForumApi.Result<ConversationList> getConversations(long moduleId, int page, int pageSize) throws Exception {
        // Pages count from 0: page 2 with pageSize 20 sends 40 and 59.
        return getModule(moduleId).getApi().getConversations(page * pageSize, page * pageSize + pageSize - 1);
    }

    public ForumApi.Result<Object> signIn(long moduleId, String loginName, String password) throws Exception {
        ForumModule module = getModule(moduleId);
        ForumApi.Result<Object> result = module.getApi().login(loginName, password);
        // signedIn is only ever set to true here; a failed login leaves the earlier value.
        if (result.success) {
            module.signedIn = true;
        }
        return result;
    }

    public ForumApi.Result<Object> newConversation(long moduleId, String recipient, String subject, String body) throws Exception {
        // The single recipient is wrapped in a one-element array for the API's list form.
        return getModule(moduleId).getApi().newConversation(new String[] {recipient}, subject, body);
    }
}
