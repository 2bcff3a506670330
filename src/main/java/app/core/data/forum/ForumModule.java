/*
 * Holds one forum module's id, address, sign-in flag and XML-RPC client. ForumService creates
 * modules and sets signedIn after a good login, and getApi builds the client once and then hands
 * back that same one.
 */
package app.core.data.forum;

import java.net.MalformedURLException;

import app.core.api.ForumApi;

public class ForumModule {
    public final long id;
    public String url;
    public boolean signedIn;
    public ForumApi api;

    public ForumModule(long id, String url) {
        this.id = id;
        this.url = url;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    /** The client is made on first use, for the forum address the module has then. */
    public synchronized ForumApi getApi() throws MalformedURLException {
        // The method is synchronized, so concurrent first callers share one client and its
        // cookies.
        if (api == null) {
            api = new ForumApi(url);
        }
        return api;
    }
}
