/*
 * Application object that creates the app-wide forum service, theme settings and
 * selected-conversation holder once, in onCreate. Activities reach them by casting
 * getApplicationContext, which works only when this class is the app's application class.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import app.core.data.forum.ForumData;
import app.core.data.forum.ForumService;
import app.core.ui.ThemeManager;

public class ApplicationContext extends Application {

    public ForumService forumService;
    public ThemeManager themeManager;
    public ForumData forumData;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        forumService = new ForumService(this);
        themeManager = new ThemeManager(this);
        forumData = new ForumData();
    }
}
