/*
 * Wraps one XML-RPC client and turns the forum's answer maps into Result objects. Each call sends
 * its arguments, casts the answer to a map and passes it through result, which fills success and
 * message. getConversations then also builds a ConversationList from the answer's list entries.
 * Strings go out as UTF-8 byte arrays through bytes, and text turns byte-array or string answers
 * back into Java strings.
 */
package app.core.api;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;

import app.core.data.forum.Conversation;
import app.core.data.forum.ConversationList;
import de.timroes.axmlrpc.XMLRPCClient;
import de.timroes.axmlrpc.XMLRPCException;

/**
 * The app's XML-RPC client of a forum. Text goes both ways as base64.
 */
@SuppressWarnings("unchecked")
public class ForumApi {

    /**
     * data stays null unless a method fills it; only getConversations does, and only when success
     * is true.
     */
    public static class Result<T> {
        public boolean success;
        public String message;
        public T data;
    }

    public final XMLRPCClient client;

    public ForumApi(String url) throws MalformedURLException {
        // Cookies are kept, so a login holds for the calls after it.
        client = new XMLRPCClient(new URL(url), XMLRPCClient.FLAGS_ENABLE_COOKIES);
    }

    public Result<Object> login(String loginName, String password) throws XMLRPCException {
        // The login name goes first and the password second, each as UTF-8 bytes.
        return result((HashMap<String, Object>) client.call("login", bytes(loginName), bytes(password)));
    }

    public Result<ConversationList> getConversations(int startNum, int lastNum) throws XMLRPCException {
        // The two numbers are an inclusive row range; ForumService sends 0 and 19 for the first
        // page of 20.
        HashMap<String, Object> answer = (HashMap<String, Object>) client.call("get_conversations", startNum, lastNum);
        Result<ConversationList> result = result(answer);
        if (result.success) {
            result.data = new ConversationList();
            // Each list entry is a struct map; the loop keeps the server's order.
            for (Object item : (Object[]) answer.get("list")) {
                HashMap<String, Object> conv = (HashMap<String, Object>) item;
                Conversation conversation = new Conversation();
                conversation.id = (String) conv.get("conv_id");
                // The subject goes through text because it may arrive as bytes, while the ids are
                // cast straight to String and the time must arrive as an XML-RPC date.
                conversation.title = text(conv.get("conv_subject"));
                conversation.authorId = (String) conv.get("start_user_id");
                conversation.lastMessageTime = (Date) conv.get("last_conv_time");
                conversation.participants = (HashMap<String, Object>) conv.get("participants");
                result.data.conversations.add(conversation);
            }
        }
        return result;
    }

    public Result<Object> newConversation(String[] userNames, String subject, String textBody) throws XMLRPCException {
        // Each name is encoded on its own, so the server gets an array of byte values rather than
        // one joined string.
        Object[] names = new Object[userNames.length];
        for (int i = 0; i < userNames.length; i++) {
            names[i] = bytes(userNames[i]);
        }
        return result((HashMap<String, Object>) client.call("new_conversation", names, bytes(subject), bytes(textBody)));
    }

    public static <T> Result<T> result(HashMap<String, Object> answer) {
        Result<T> result = new Result<>();
        // Boolean.TRUE.equals makes a missing, null or non-boolean result count as failure instead
        // of throwing.
        result.success = Boolean.TRUE.equals(answer.get("result"));
        // message is null when the answer has no result_text.
        result.message = text(answer.get("result_text"));
        return result;
    }

    public static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String text(Object value) {
        // A null value passes through as null, because the cast accepts it; any type other than
        // byte[] or String throws ClassCastException.
        return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : (String) value;
    }
}
