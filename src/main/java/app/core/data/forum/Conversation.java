/*
 * Plain holder for one conversation row, filled field by field by ForumApi.getConversations from
 * the forum's answer map.
 */
package app.core.data.forum;

import java.util.Date;
import java.util.HashMap;

public class Conversation {
    public String id;
    public String title;
    public String authorId;
    /** Participants by user id, each a map with "username" (bytes) and "icon_url". */
    public HashMap<String, Object> participants;
    public Date lastMessageTime;
}
