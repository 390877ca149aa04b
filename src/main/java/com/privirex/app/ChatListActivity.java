/*
 * Shows the user's chats, reloaded on every resume, and opens one when tapped. loadChats rebuilds
 * the shared chats list in place and notifies the adapter. The adapter's getView and the
 * item-click listener both read the ChatListTask.Chat stored under "obj" in each entry. Only the
 * three text keys are bound by SimpleAdapter itself; the avatar and unread badge are set by hand
 * in getView.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.ChatListTask;
import com.privirex.app.protocol.privirex.ChatRequestTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's chats (ChatListTask, chat/m_list): peer, last message, its time and the unread count.
 * Tapping a chat opens it as a general chat addressed by chat id, through AppUtils.startChat.
 */
public class ChatListActivity extends BaseActivity {
    /**
     * Each entry maps "name", "last_message" and "time" to display strings and "obj" to its Chat;
     * this same list object is given to the adapter, so it is changed in place, never replaced.
     */
    private List<Map<String, Object>> chats = new ArrayList<>();
    private SimpleAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChatListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        AppUtils.setupToolbar(this, R.string.title_activity_chat_list, true);

        // SimpleAdapter fills the three text views from the matching keys; the subclass adds the
        // avatar and the unread badge.
        adapter = new SimpleAdapter(this, chats, R.layout.list_item_chat,
                new String[]{"name", "last_message", "time"},
                new int[]{R.id.name, R.id.last_message, R.id.time}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Every entry needs an "obj" value, because the cast result is dereferenced right
                // away.
                ChatListTask.Chat chat = (ChatListTask.Chat) chats.get(position).get("obj");

                ImageLoader.getInstance().displayImage(chat.avatar, (ImageView) v.findViewById(R.id.avatar));
                // The unread count shows only when there is something unread.
                TextView unread = (TextView) v.findViewById(R.id.unread);
                // Zero and negative counts both hide the badge; GONE also frees its space in the
                // row.
                if (chat.urmc > 0) {
                    unread.setVisibility(View.VISIBLE);
                    unread.setText(String.valueOf(chat.urmc));
                } else {
                    unread.setVisibility(View.GONE);
                }
                return v;
            }
        };
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes chats directly, since the list has no header rows added here.
                ChatListTask.Chat chat = (ChatListTask.Chat) chats.get(position).get("obj");
                AppUtils.startChat(ChatListActivity.this, ChatRequestTask.PURPOSE_GENERAL_CHAT, chat.chatId, null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so unread counts drop after a chat has been read.
        loadChats();
    }

    private void loadChats() {
        ChatListTask.execute(new OnTaskFinishedListener<ChatListTask.ChatList>() {
            @Override
            public void onTaskFinished(int code, String message, ChatListTask.ChatList result) {
                // A result that arrives after the activity has begun finishing is dropped instead
                // of touching its views.
                if (isFinishing()) {
                    return;
                }
                // On failure the server message is toasted and the previous list stays on screen
                // unchanged.
                if (Result.isFail(code)) {
                    AppUtils.showToast(ChatListActivity.this, message);
                    return;
                }
                // Cleared before the rebuild, so repeated resumes replace the rows instead of
                // appending duplicates.
                chats.clear();
                for (int i = 0; i < result.size(); i++) {
                    ChatListTask.Chat chat = result.get(i);
                    Map<String, Object> map = new HashMap<>();
                    map.put("name", chat.userName);
                    // A chat with no last message shows an empty line rather than the text "null".
                    map.put("last_message", AppUtils.nullToEmpty(chat.lastMessage));
                    map.put("time", AppUtils.formatTimeAgo(chat.time));
                    map.put("obj", chat);
                    chats.add(map);
                }
                // Notified once, after the whole list has been rebuilt.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
