/*
 * Holds the conversations of one fetched page, in the order the forum sent them.
 */
package app.core.data.forum;

import java.util.ArrayList;
import java.util.List;

public class ConversationList {
    public List<Conversation> conversations = new ArrayList<>();
}
