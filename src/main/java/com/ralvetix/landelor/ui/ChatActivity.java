package com.ralvetix.landelor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.c_2;

import app.callbacks.ActionClickListener;
import app.callbacks.BackgroundTask;
import app.callbacks.ChatClickListener;
import app.callbacks.ChatMessageAdapter;
import app.callbacks.ChatSendListener;
import app.callbacks.StatusText;
import app.callbacks.UploadCallback;
import app.core.LayoutIds;
import app.core.ViewIds;
import app.landelor.support.AppUtils;

import com.ralvetix.landelor.util.ImageUploader;

import java.util.ArrayList;

/**
 * Chat with one user (extras "name" = peer username, "display" = display name). The thread is
 * loaded on start and every 5 s while the screen is resumed; text and images are sent through the
 * server, which decides with can_send whether another message may follow.
 */
public class ChatActivity extends AppCompatActivity {
    public static final int DEFAULT_MODE = 0;

    /** Bubbles as StatusText: success = mine, message = text, detail = image url. */
    public final ArrayList messages = new ArrayList();
    public ChatMessageAdapter messageAdapter;
    public RecyclerView messageList;
    public String peerUsername;
    /** Server base URL (the bubble image and the peer avatar are resolved against it). */
    public String myUsername;
    /** Own username (own avatar row and its profile link). */
    public String myNickname;
    /** Own avatar URL. */
    public String myUid;
    public boolean canSend = true;
    /** True in a mutual chat, where sending is not limited to one message. */
    public boolean chatEmpty;
    /** Signature of the last thread shown, so an unchanged poll redraws nothing. */
    public String draftText = "";
    /** Thread flags: mutual, and can_send. */
    public boolean expanded;
    public boolean locked = true;

    public EditText inputView;
    public TextView sendButton;
    public TextView imageButton;
    public TextView tipView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable pollTask = this::pollThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_chat);
        Intent intent = getIntent();
        peerUsername = intent.getStringExtra("name");
        String display = intent.getStringExtra("display");
        myUsername = AppUtils.getServerUrl(this);
        myNickname = AppUtils.getUsername(this);
        myUid = AppUtils.getAvatar(this);

        ((TextView) findViewById(ViewIds.tv_chat_name)).setText(
                display != null && !display.isEmpty() ? display : peerUsername);
        tipView = findViewById(ViewIds.tv_chat_tip);
        inputView = findViewById(ViewIds.et_chat_input);
        sendButton = findViewById(ViewIds.btn_chat_send);
        imageButton = findViewById(ViewIds.btn_chat_image);
        messageList = findViewById(ViewIds.rv_chat_thread);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setStackFromEnd(true);
        messageList.setLayoutManager(lm);
        messageAdapter = new ChatMessageAdapter(this);
        messageList.setAdapter(messageAdapter);

        findViewById(ViewIds.btn_chat_back).setOnClickListener(new ChatClickListener(this, 0));
        imageButton.setOnClickListener(new ChatClickListener(this, 1));
        sendButton.setOnClickListener(v -> new ActionClickListener(1, this, inputView.getText().toString()).onClick(v));
        inputView.setOnEditorActionListener((tv, action, event) ->
                new ChatSendListener(this, tv.getText().toString()).onEditorAction(tv, action, event));
        loadThread();
    }

    /** Loads the thread in the background; the result reaches ChatUpdateTask on the UI thread. */
    public void loadThread() {
        new Thread(new c_2(this, AppUtils.getToken(this), peerUsername, new UploadCallback(this, 1), 9)).start();
    }

    private void pollThread() {
        loadThread();
        handler.postDelayed(pollTask, 5000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.removeCallbacks(pollTask);
        handler.postDelayed(pollTask, 5000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(pollTask);
    }

    public void sendMessage(String text) {
        String msg = text == null ? "" : text.trim();
        if (msg.isEmpty()) return;
        if (!canSend) {
            Toast.makeText(this, "互相关注或对方回复后才能继续发送", Toast.LENGTH_SHORT).show();
            return;
        }
        inputView.setText("");
        messages.add(new StatusText(true, msg, ""));
        messageAdapter.notifyItemInserted(messages.size() - 1);
        messageList.scrollToPosition(messages.size() - 1);
        new Thread(new BackgroundTask(this, AppUtils.getToken(this), peerUsername, msg, "",
                new UploadCallback(this, 1), 2)).start();
    }

    /** Enables the input while sending is allowed; otherwise shows why it is not. */
    public void refreshInputState() {
        inputView.setEnabled(canSend);
        sendButton.setEnabled(canSend);
        sendButton.setAlpha(canSend ? 1f : 0.5f);
        imageButton.setAlpha(canSend ? 1f : 0.5f);
        tipView.setText("互相关注或对方回复后才能继续发送");
        tipView.setVisibility(canSend ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4101 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            ImageUploader.upload(this, data.getData(), new UploadCallback(this, 2));
        }
    }
}
