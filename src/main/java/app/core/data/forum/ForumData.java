/*
 * Shared holder, kept on the application object, for the conversation the user picked.
 */
package app.core.data.forum;

public class ForumData {
    public Conversation selectedConversation;
}
