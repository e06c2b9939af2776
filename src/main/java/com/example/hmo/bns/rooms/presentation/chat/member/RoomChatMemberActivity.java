/*
 * Runs one room's chat screen for a member. It reads the room id from the launching Intent,
 * fetches the room, then its members and messages on background AsyncTasks, and while in the
 * foreground polls every three seconds for new messages, deletions and typers. The tasks share
 * several pieces of state: comma-joined strings of loaded member and message ids, which each
 * loader extends so the next request can leave those ids out; the reply target, which every send
 * attaches; and two flags that gate polling so only one update request runs at a time. Polling
 * starts after the first message load and on resume, and stops in onStop and while the message
 * adapter reports an action in progress. Keyboard state, the emoji panels and the scroll position
 * decide which of the members strip, the go-to-bottom button and the last-message banner are
 * visible.
 */
package com.example.hmo.bns.rooms.presentation.chat.member;

import static com.example.hmo.bns.tools.Tools.getTextsSize;
import static com.example.hmo.bns.util.Utils.showNumber;
import static com.example.hmo.bns.util.ViewUtils.hideKeyBoard;
import static com.example.hmo.bns.util.ViewUtils.hideView;
import static com.example.hmo.bns.util.ViewUtils.showView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.MyFirebaseMessagingService;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.data.RoomsPreference;
import com.example.hmo.bns.rooms.model.BnEmoji;
import com.example.hmo.bns.rooms.model.EmojiType;
import com.example.hmo.bns.rooms.model.Group;
import com.example.hmo.bns.rooms.model.GroupChatRealTime;
import com.example.hmo.bns.rooms.model.GroupChatTyper;
import com.example.hmo.bns.rooms.model.GroupMessage;
import com.example.hmo.bns.rooms.model.MessageType;
import com.example.hmo.bns.rooms.presentation.chat.RoomChatGifChooserAdapter;
import com.example.hmo.bns.rooms.presentation.chat.RoomChatMembersAdapter;
import com.example.hmo.bns.rooms.presentation.chat.RoomChatMessageSwipeController;
import com.example.hmo.bns.rooms.presentation.chat.RoomChatMessagesAdapter;
import com.example.hmo.bns.rooms.presentation.manager.invites.InviteFriendsActivity;
import com.example.hmo.bns.util.ApplicationUtil;
import com.example.hmo.bns.util.CustomLinkify;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The private AsyncTask inner classes read and write this activity's fields directly, so their
 * results land in the shared adapters and id strings from onPostExecute on the UI thread.
 */
public class RoomChatMemberActivity extends MyAppCompatActivity {
    /**
     * Kept as a field so onDestroy can remove the very instance that was registered; a new lambda
     * there would not match it.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = () -> updateKeyboardVisibility();
    /**
     * The same key is read in init and written when opening InviteFriendsActivity, so both screens
     * agree on where the room id travels.
     */
    private final static String KEY_ROOM_ID = "Room ID";
    /**
     * Holds -1 when the launching Intent has no room id extra, because that is the default passed
     * to getIntExtra.
     */
    private int currentRoomId;
    private int currentUserId;
    private ViewGroup rootLayout;
    private ImageView imageViewBack, viewMenu, imageViewEmojisChooser, imageViewGifs, imageViewStickers, imageViewBigEmojis, imageViewCloseGifs, imageViewCloseStickers
            , imageViewCloseBigEmojis, imageViewGroupPic, imageViewLike, imageViewSend;
    private TextView lastMessageUserText, textViewGroupInfo, textViewGroupName, textViewStatusGifs;
    private ImageView lastMessageUserImage;
    private EditText inputEditTextChatMessage;
    private RecyclerView recyclerViewUsers, recyclerViewChat, rvChatMessageGifs, rvChatMessageStickers, rvChatMessageBigEmojis;
    private ProgressBar progressBarChat, progressBarChatMessageGifs, progressBarChatEmojis, progressBarChatStickers;
    private View layoutGifs, layoutStickers, layoutBigEmojis, viewInvite, viewEmojisChooser, viewGoToBottom, layoutRoomChatMembers, layoutParentEmojis
            , layoutLastMessage, viewChatMessageInput, layoutState, viewMessageReplay, viewReload, viewCloseReplay, layoutRoomChatMassages, layoutToolbar;
    private TextInputEditText editTextGifsSearch;
    /**
     * Replaced on every startRealTimeUpdate; stopRealTimeUpdate cancels both the Timer and this
     * task.
     */
    private TimerTask timerTaskMessagesUpdate;
    private Timer timerMessagesUpdate;
    private RoomChatMessagesAdapter adapterMessages;
    private RoomChatMembersAdapter adapterMembers;
    private RoomChatGifChooserAdapter adapterChatGifChooserAdapter;
    /**
     * The most recently started poll, kept only so it can be cancelled on restart or stop.
     */
    private TaskGetChatRealTimeUpdates taskGetChatRealTimeUpdates;
    /**
     * Comma-joined ids such as "3,7,9" sent with member requests as the members already loaded;
     * load() resets it to empty.
     */
    private StringBuilder lastLoadedMembersIds = new StringBuilder();
    /**
     * Comma-joined message ids sent with message requests; every message loader and addIds append
     * to it, and load() resets it.
     */
    private StringBuilder lastLoadedMessagesIds = new StringBuilder();
    /**
     * When true, timer ticks do nothing, even if the Timer has not been cancelled yet.
     */
    private boolean stopUpdates = false;
    /**
     * Polling gate: false while a poll request is in flight, so a slow response is never
     * overlapped by the next tick.
     */
    private boolean isUpdateFinish = true;
    /**
     * Makes attachKeyboardListeners idempotent and tells onDestroy whether there is a listener to
     * remove.
     */
    private boolean keyboardListenersAttached = false;
    /**
     * Message being replied to, or null for none; every send passes it to the GroupMessage
     * factory, and it is cleared after each send.
     */
    private GroupMessage replayToMsg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rooms_activity_room_chat_member);
        // init must run before load because load's tasks read currentRoomId, and setupViews must
        // run before listeners and adapters are attached to those views.
        init();
        setupViews();
        setupListeners();
        setupRecyclerView();
        load();
    }

    private void init() {
        User user = User.getUser(this, true);
        // Integer.parseInt throws NumberFormatException when the stored user id is not a decimal
        // integer, which would end onCreate here.
        currentUserId = Integer.parseInt(user.getId());
        currentRoomId = getIntent().getIntExtra(KEY_ROOM_ID, -1);
        // Records this room as the last visited one before anything is loaded.
        RoomsPreference.getInstance(this).saveLastVisitedRoom(currentRoomId);
        ApplicationUtil.cancelNotification(this, currentRoomId);
        // Integer.valueOf makes this call List.remove(Object) rather than remove(int index), so
        // the room id itself is removed and not the element at that position.
        MyFirebaseMessagingService.currentGroupConversations.remove(Integer.valueOf(currentRoomId));
    }

    private void setupViews() {
        textViewGroupInfo = findViewById(R.id.textViewGroupInfo);
        textViewGroupName = findViewById(R.id.textViewGroupName);
        imageViewGroupPic = findViewById(R.id.imageViewGroupPic);
        rootLayout = findViewById(R.id.rootLayout);
        imageViewBack = findViewById(R.id.imageViewBack);
        viewMenu = findViewById(R.id.viewMenu);
        layoutGifs = findViewById(R.id.layoutGifs);
        layoutStickers = findViewById(R.id.layoutStickers);
        layoutBigEmojis = findViewById(R.id.layoutBigEmojis);
        recyclerViewUsers = findViewById(R.id.rvRoomMembers);
        recyclerViewChat = findViewById(R.id.rvRoomChat);
        imageViewEmojisChooser = findViewById(R.id.imageViewEmojis);
        imageViewGifs = findViewById(R.id.imageViewGifs);
        imageViewLike = findViewById(R.id.imageViewLike);
        imageViewSend = findViewById(R.id.imageViewSend);
        // The chat input is taken from its TextInputLayout rather than looked up by its own id.
        inputEditTextChatMessage = ((TextInputLayout) findViewById(R.id.inputLayoutChatMessage)).getEditText();
        viewEmojisChooser = findViewById(R.id.viewChatMessageEmojis);
        rvChatMessageGifs = findViewById(R.id.rvChatMessageGifs);
        rvChatMessageBigEmojis = findViewById(R.id.rvChatMessageBigEmojis);
        rvChatMessageStickers = findViewById(R.id.rvChatMessageStickers);
        progressBarChatMessageGifs = findViewById(R.id.progressBarChatMessageGifs);
        progressBarChatEmojis = findViewById(R.id.progressBarChatEmojis);
        progressBarChatStickers = findViewById(R.id.progressBarChatStickers);
        progressBarChat = findViewById(R.id.progressBarChat);
        imageViewCloseGifs = findViewById(R.id.imageViewCloseGifs);
        layoutParentEmojis = findViewById(R.id.layoutParentEmojis);
        imageViewBigEmojis = findViewById(R.id.imageViewBigEmojis);
        imageViewStickers = findViewById(R.id.imageViewStickers);
        imageViewCloseStickers = findViewById(R.id.imageViewCloseStickers);
        imageViewCloseBigEmojis = findViewById(R.id.imageViewCloseBigEmojis);
        layoutRoomChatMembers = findViewById(R.id.layoutRoomChatMembers);
        viewGoToBottom = findViewById(R.id.viewGoToBottom);
        lastMessageUserText = findViewById(R.id.lastMessageUserText);
        lastMessageUserImage = findViewById(R.id.lastMessageUserImage);
        layoutLastMessage = findViewById(R.id.layoutLastMessage);
        layoutRoomChatMembers = findViewById(R.id.layoutRoomChatMembers);
        editTextGifsSearch = findViewById(R.id.editTextGifsSearch);
        textViewStatusGifs = findViewById(R.id.textViewStatusGifs);
        viewChatMessageInput = findViewById(R.id.viewChatMessageInput);
        layoutToolbar = findViewById(R.id.layoutToolbar);
        layoutRoomChatMassages = findViewById(R.id.layoutRoomChatMassages);
        layoutState = findViewById(R.id.layoutState);
        viewReload = findViewById(R.id.viewReload);
        viewMessageReplay = findViewById(R.id.viewMessageReplay);
        viewCloseReplay = findViewById(R.id.viewCloseReplay);
        viewInvite = findViewById(R.id.viewInvite);
    }

    private void setupListeners() {
        //  Listen for keyboard state
        attachKeyboardListeners();
        imageViewSend.setOnClickListener(v -> sendMessage(v));
        imageViewBack.setOnClickListener(v -> goBack(v));
        viewMenu.setOnClickListener(v -> showMemberMenu(v));
        viewGoToBottom.setOnClickListener(v -> scrollToBottom(v));
        viewCloseReplay.setOnClickListener(v -> clearReplay(v));
        viewReload.setOnClickListener(v -> reload(v));
        inputEditTextChatMessage.addTextChangedListener(new MemberChatTextWatcher(this));
        editTextGifsSearch.addTextChangedListener(new MemberChatTextWatcherSecondary(this));
        // Tapping the input closes the emoji chooser so the keyboard and the chooser are not shown
        // together.
        inputEditTextChatMessage.setOnClickListener(v -> hideEmojisChooser(v));
        // Gaining focus hides the emoji chooser; losing it tells the server this user is no longer
        // typing.
        inputEditTextChatMessage.setOnFocusChangeListener((v, hasFocus) -> onInputFocusChanged(v, hasFocus));
//        clicks
        imageViewLike.setOnClickListener(v -> sendLike(v));
        imageViewEmojisChooser.setOnClickListener(v -> openEmojisChooser(v));
        imageViewGifs.setOnClickListener(v -> openGifs(v));
        imageViewBigEmojis.setOnClickListener(v -> openBigEmojis(v));
        imageViewStickers.setOnClickListener(v -> openStickers(v));
        imageViewCloseGifs.setOnClickListener(v -> closeGifs(v));
        imageViewCloseBigEmojis.setOnClickListener(v -> closeBigEmojis(v));
        imageViewCloseStickers.setOnClickListener(v -> closeStickers(v));
        layoutLastMessage.setOnClickListener(v -> scrollToLastMessage(v));
        viewInvite.setOnClickListener(v -> openInviteFriends(v));
    }

    private void setupRecyclerView() {
//        users setup
        recyclerViewUsers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapterMembers = new RoomChatMembersAdapter();
        recyclerViewUsers.setAdapter(adapterMembers);

        recyclerViewUsers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only idle states are checked, so one fling triggers at most one request instead
                // of one per scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    // Reaching the last member fetches the next page; lastLoadedMembersIds tells
                    // the server which members to leave out.
                    if (lastVisiblePosition == adapterMembers.getItemCount() - 1) {
                        User lastMember = adapterMembers.getUsers().get(adapterMembers.getItemCount() - 1);
                        if (lastMember != null) {
                            new TaskGetRoomMembersLoadMore(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

//        chat setup
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // stackFromEnd keeps a short conversation pinned to the bottom of the list, like a chat.
        manager.setStackFromEnd(true);
        adapterMessages = new RoomChatMessagesAdapter(this, recyclerViewChat, currentRoomId,
                getTextsSize(getTextsSize(14, getActivity()), this), false);
        recyclerViewChat.setLayoutManager(manager);
        recyclerViewChat.setAdapter(adapterMessages);

        // While the adapter reports an action in progress, polling is stopped so updates don't
        // arrive during it, and it is restarted when the action is done.
        adapterMessages.setOnActionListener(new RoomChatMessagesAdapter.OnActionListener() {
            @Override
            public void onActionStart() {
                stopRealTimeUpdate();
            }

            @Override
            public void onActionDone() {
                startRealTimeUpdate();
            }

            @Override
            public void onActionReplay(GroupMessage groupMessage) {
                enableReplay(groupMessage);
            }

            @Override
            public void onActionScrollTo(GroupMessage groupMessage) {
                int position = adapterMessages.getMessagePositionInAdapter(groupMessage.getId());
                // A quoted message that is already loaded is scrolled to and flashed; otherwise
                // older pages are fetched until it turns up.
                if (position > 0) {
                    scrollAndSelect(position);
                } else {
//                    load older messages until the message is found
                    new TaskGetRoomMessagesLoadMoreFind(currentRoomId, groupMessage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        recyclerViewChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false when the list can't move further down, that is,
                // the newest message is in view.
                if (!recyclerView.canScrollVertically(1)) {
//                    bottom of list!
                    hideView(viewGoToBottom, layoutLastMessage);
                } else if (dy <= -1) {
//              scrolling up
                    showView(viewGoToBottom);
                    // The last-message banner already offers a way back down, so the go-to-bottom
                    // button stays hidden while the banner shows.
                    if (layoutLastMessage.getVisibility() == View.VISIBLE) {
                        hideView(viewGoToBottom);
                    }
                }
            }
        });

//        load more
        recyclerViewChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // When scrolling stops with the very first item fully visible, the next page
                    // of older messages is requested.
                    if (layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        new TaskGetRoomMessagesLoadMore(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        RoomChatMessageSwipeController messageSwipeController = new RoomChatMessageSwipeController(this);
        // A swipe on a row reports its adapter position, which becomes the reply target.
        messageSwipeController.setOnActionListener(position -> {
            replayMessageAt(position);
        });

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(messageSwipeController);
        itemTouchHelper.attachToRecyclerView(recyclerViewChat);
    }

    private void load() {
        // Fresh id strings keep a reload from excluding ids that an earlier load already fetched.
        lastLoadedMembersIds = new StringBuilder();
        lastLoadedMessagesIds = new StringBuilder();
        // Only the room is fetched here; members and messages are requested from TaskGetRoomData
        // once the room arrives.
        loadGroup();
    }

    private void loadGroupChatEmojis(EmojiType emojiType) {
        new TaskGetEmojis(emojiType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void searchGifs(CharSequence s, int start, int before, int count) {
        // execute() uses AsyncTask's default serial executor, so searches fired by successive
        // keystrokes run one at a time in typing order, unlike the other tasks, which run on the
        // thread pool.
        new TaskSearchEmojis(EmojiType.GIF).execute(s.toString());
    }

    private void sendSticker(BnEmoji bnEmoji) {
        // An empty URL is ignored; otherwise the sticker is sent with any reply target, the emoji
        // chooser is toggled and the reply is cleared.
        if (!bnEmoji.getUrl().isEmpty()) {
            adapterMessages.createMessage(GroupMessage.createMediaMessage(currentUserId, bnEmoji.getUrl(), replayToMsg));
            showEmojisChooser();
            disableReplay();
        }
    }

    private void sendBigEmoji(BnEmoji bnEmoji) {
        // Same flow as sendSticker, for big emojis.
        if (!bnEmoji.getUrl().isEmpty()) {
            adapterMessages.createMessage(GroupMessage.createMediaMessage(currentUserId, bnEmoji.getUrl(), replayToMsg));
            showEmojisChooser();
            disableReplay();
        }
    }

    private void loadMembers() {
        new TaskGetRoomMembers(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadGroupChat() {
        new TaskGetRoomMessages(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadGroup() {
        new TaskGetRoomData(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void attachKeyboardListeners() {
        // Without this guard the same listener could be registered twice and then only be removed
        // once.
        if (keyboardListenersAttached) return;
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardListenersAttached = true;
    }

    private void onInputFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            // The emoji chooser and the keyboard are never meant to be up together, so focusing
            // the input closes the chooser.
            hideView(viewEmojisChooser);
        } else {
            removeUserFromIsTyping();
        }
    }

    private void updateKeyboardVisibility() {
        Rect r = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootLayout.getRootView().getHeight();
        // The visible frame ends above the screen bottom by the keyboard's height; for example, a
        // 2000 px root with r.bottom at 1200 gives 800.
        int keypadHeight = screenHeight - r.bottom;
        // More than 15% of the height counts as an open keyboard: 800 > 300 hides the members
        // strip, while a 50 px gap such as a navigation bar does not.
        if (keypadHeight > screenHeight * 0.15) {
            hideView(layoutRoomChatMembers);
        } else {
            // With the keyboard closed, the strip comes back only if the emoji chooser is not
            // occupying that space.
            if (viewEmojisChooser.getVisibility() != View.VISIBLE) {
                showView(layoutRoomChatMembers);
            }
        }
    }

    private void saveLastMessageId() {
        // The save is skipped when no message is loaded; the task rereads the last message itself
        // on its worker thread.
        if (adapterMessages.getLastMessage() != null) {
            new TaskSaveLastSeenMessage(currentUserId, currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void showLastMessageWhenScrolling(GroupMessage groupMessage) {
        User user = groupMessage.getUser();
        // Messages without a user are not announced, because the banner needs the sender's photo.
        if (user == null) return;
        showView(layoutLastMessage);
        hideView(viewGoToBottom);
        // Text messages show their text; every other type shows one fixed emoji instead.
        if (groupMessage.getMessageType().equals(MessageType.MESSAGE)) {
            lastMessageUserText.setText(groupMessage.getTextMessage());
        } else {
            lastMessageUserText.setText("👽");
        }
        // A Glide failure is swallowed, so the banner still shows its text without a photo.
        try {
            Glide.with(lastMessageUserImage.getContext())
                    .load(user.getPhoto())
                    .placeholder(R.drawable.ic_pic_placeholder)
                    .circleCrop().into(lastMessageUserImage);
        } catch (Exception ignored) {
        }
    }

    private void removeUserFromIsTyping() {
        new TaskRemoveUserFromTypingMembers(currentRoomId, currentUserId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateTypingStatus(CharSequence s, int start, int before, int count) {
        // Every change with non-empty text shows the send button and posts the current text to the
        // typing list, so each keystroke is a request.
        if (s.length() > 0) {
            showSend();
            new TaskAddUserToTypingMembers(currentRoomId, currentUserId, s.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Emptying the input removes the user from the typing list and brings back the emoji
            // and like buttons.
            removeUserFromIsTyping();
            hideSend();
        }
    }

    private void sendLike(View v) {
        // A like is a media message built from one fixed image URL and carries any reply target
        // like the other sends.
        adapterMessages.createMessage(GroupMessage.createMediaMessage(currentUserId, "https://blogger.googleusercontent.com/img/a/AVvXsEia5a22naM0r73haX-PLbs-eXg0xl_v1_pLpYmtqw8DY1Mj2uG6_9p2mhkYNod6HiXrOQoBK4rR-I2FI6j-YAV-Ep1YHDKd3GBxn0MyZQa7P1xpK6ACGZROZIu_ldxngIkLAolAcTpsgY27Vjf9QMpkwaY50LDpgiV-Z9JhyRxC5d_twoi36o23CLlT_A=s16000", replayToMsg));
        inputEditTextChatMessage.setText("");
        disableReplay();
    }

    private void sendGif(BnEmoji bnEmoji) {
        if (!bnEmoji.getUrl().isEmpty()) {
            adapterMessages.createMessage(GroupMessage.createMediaMessage(currentUserId, bnEmoji.getUrl(), replayToMsg));
            showEmojisChooser();
            disableReplay();
        }
    }

    private void sendMessage(View v) {
        String messageText = inputEditTextChatMessage.getText().toString();
        int linkCount = CustomLinkify.getLinks(messageText).size();
        // Exactly one link makes a link message; zero or several links send plain text, so "see
        // a.com and b.com" with two links goes as text.
        if (linkCount != 1) {
//            normal TXT message
            adapterMessages.createMessage(GroupMessage.createMessage(currentUserId, messageText, replayToMsg));
        } else {
//           link message
            adapterMessages.createMessage(GroupMessage.createLink(currentUserId, messageText, replayToMsg));
        }
        // Clears both the reply target and the input once the message is handed to the adapter.
        disableReplay();
    }

    private void enableReplay(GroupMessage message) {
        // Stored before the panel is filled, so the next send quotes this message even if loading
        // a preview image fails.
        replayToMsg = message;
        showView(viewMessageReplay);
        TextView textViewReplayUserName = viewMessageReplay.findViewById(R.id.textViewUserNameReplayTo);
        TextView textViewReplayMessage = viewMessageReplay.findViewById(R.id.textViewMessageReplayTo);
        ImageView imageViewReplayImage = viewMessageReplay.findViewById(R.id.viewReplayImage);
        ImageView imageViewReplayImageGif = viewMessageReplay.findViewById(R.id.viewReplayImageGif);
        // The sender's name and the message text fill the panel first; the switch below decides
        // whether an image replaces or joins the text.
        textViewReplayUserName.setText(message.getUser().getName());
        textViewReplayMessage.setText(message.getTextMessage());
        // Reset first, so nothing stays from an earlier reply; each case shows what it needs.
        hideView(imageViewReplayImage, imageViewReplayImageGif);
        showView(textViewReplayMessage);
        // A message without a type keeps the text-only state set just above.
        if (message.getMessageType() != null) {
            switch (message.getMessageType()) {
                case REPLAY_PHOTO:
                case PHOTO:
                    // Photos are previewed in the GIF image view and the text is hidden; if Glide
                    // throws, the panel falls back to text.
                    hideView(textViewReplayMessage, imageViewReplayImage);
                    showView(imageViewReplayImageGif);
                    try {
                        Glide.with(this).load(message.getMediaMessage())
                                .into(imageViewReplayImageGif);
                    } catch (Exception e) {
                        hideView(imageViewReplayImage, imageViewReplayImageGif);
                        showView(textViewReplayMessage);
                    }
                    break;
                case REPLAY_LINK:
                    try {
                        // A link preview image is shown only when the link has an image and its
                        // domain equals one fixed domain string; otherwise the reply shows text
                        // only.
                        if (message.getLinkImage() != null && Objects.equals(message.getLinkDomain(), "newsportal.example")) {
                            showView(imageViewReplayImage);
                            Glide.with(this).load(message.getLinkImage())
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_link_default).into(imageViewReplayImage);
                        } else {
                            hideView(imageViewReplayImage, imageViewReplayImageGif);
                            showView(textViewReplayMessage);
                        }
                    } catch (Exception e) {
                        hideView(imageViewReplayImage, imageViewReplayImageGif);
                        showView(textViewReplayMessage);
                    }
                    break;
                case LINK:
                    try {
                        // Same check as REPLAY_LINK, but the else branch only hides the static
                        // image, so the text shown by the reset stays visible.
                        if (message.getLinkImage() != null && Objects.equals(message.getLinkDomain(), "newsportal.example")) {
                            showView(imageViewReplayImage);
                            Glide.with(this).load(message.getLinkImage())
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_link_default).into(imageViewReplayImage);
                        } else {
                            hideView(imageViewReplayImage);
                        }
                    } catch (Exception e) {
                        hideView(imageViewReplayImage, imageViewReplayImageGif);
                        showView(textViewReplayMessage);
                    }
                    break;
                default:
                    // Every other type is shown as text only.
                    hideView(imageViewReplayImage, imageViewReplayImageGif);
                    showView(textViewReplayMessage);
                    break;
            }
        }
    }

    private void disableReplay() {
        // Used after sends, so it also empties the input; clearReplay, used by the close button,
        // keeps the typed text.
        replayToMsg = null;
        hideView(viewMessageReplay);
        inputEditTextChatMessage.setText("");
    }

    private void showSend() {
        // setPadding takes pixels: 24 left and 16 right while the send button shows, none
        // otherwise.
        inputEditTextChatMessage.setPadding(24, 0, 16, 0);
        hideView(imageViewEmojisChooser, imageViewLike);
        showView(imageViewSend);
    }

    private void hideSend() {
        inputEditTextChatMessage.setPadding(0, 0, 0, 0);

        hideView(imageViewSend);
        // Restores the idle input row: emoji chooser and like button in place of send.
        showView(imageViewEmojisChooser, imageViewLike);
    }

    private void openGifs(View v) {
        // The keyboard is hidden first so the GIF panel gets the space it would cover.
        hideKeyBoard(this);
        // Only one of the GIF, sticker and big-emoji panels is visible inside the shared parent at
        // a time.
        hideView(layoutBigEmojis, layoutStickers);
        showView(layoutParentEmojis, layoutGifs);
        hideView(layoutRoomChatMembers);
//        Setup recycler view
        adapterChatGifChooserAdapter = new RoomChatGifChooserAdapter(bnEmoji -> sendGif(bnEmoji));
        rvChatMessageGifs.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvChatMessageGifs.setAdapter(adapterChatGifChooserAdapter);
//        load
        loadGroupChatEmojis(EmojiType.GIF);
    }

    private void openBigEmojis(View v) {
        hideKeyBoard(this);
        hideView(layoutGifs, layoutStickers);
        showView(layoutParentEmojis, layoutBigEmojis);
        hideView(layoutRoomChatMembers);
//        Setup recycler view
        adapterChatGifChooserAdapter = new RoomChatGifChooserAdapter(bnEmoji -> sendBigEmoji(bnEmoji));
        rvChatMessageBigEmojis.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvChatMessageBigEmojis.setAdapter(adapterChatGifChooserAdapter);
//        load
        loadGroupChatEmojis(EmojiType.EMOJI);
    }

    private void showEmojisChooser() {
        // Works as a toggle: an open chooser is closed along with the GIF panel, and a closed one
        // is opened with the GIF panel in place of the members strip.
        if (viewEmojisChooser.getVisibility() == View.VISIBLE) {
            hideView(layoutGifs);
            hideView(viewEmojisChooser);
        } else {
            hideView(layoutRoomChatMembers);
            showView(viewEmojisChooser);
            showView(layoutGifs);
        }
    }

    private void startRealTimeUpdate() {
        // The stop flag is cleared first so the new timer's first tick, scheduled with no delay,
        // is not skipped.
        stopUpdates = false;
        if (taskGetChatRealTimeUpdates != null) {
            // Cancelling the previous poll keeps it from racing the new timer's first request.
            taskGetChatRealTimeUpdates.cancel(true);
        }
        if (timerMessagesUpdate != null) {
            timerMessagesUpdate.cancel();
        }
        timerMessagesUpdate = new Timer();
        timerTaskMessagesUpdate = new TimerTask() {
            @Override
            public void run() {
                if (!stopUpdates) {
                    // Only one update request is in flight at a time. isUpdateFinish is set back
                    // to true in onPostExecute, and also in stopRealTimeUpdate and onResume.
                    if (isUpdateFinish) {
                        try {
                            taskGetChatRealTimeUpdates = new TaskGetChatRealTimeUpdates();
                            taskGetChatRealTimeUpdates.execute();
                            // The gate closes only after execute returns, so if creating or
                            // starting the task throws, the gate stays open and the next tick
                            // retries.
                            isUpdateFinish = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (taskGetChatRealTimeUpdates != null && !taskGetChatRealTimeUpdates.isCancelled()) {
                                taskGetChatRealTimeUpdates.cancel(true);
                            }
                        }
                    }
                }
            }
        };
        // The first tick runs at once, then one runs every 3000 ms. Each start cancels the old
        // Timer before making a new one, so only one timer ticks.
        timerMessagesUpdate.schedule(timerTaskMessagesUpdate, 0, 3000L);
    }

    private void stopRealTimeUpdate() {
        // cancel(true) on an AsyncTask skips onPostExecute, where the gate would normally reopen,
        // so it is reopened here before and after cancelling.
        isUpdateFinish = true;
        stopUpdates = true;
        if (timerMessagesUpdate != null && timerTaskMessagesUpdate != null) {
            // Both the Timer and its TimerTask are cancelled; the next start builds new ones,
            // since a cancelled Timer can't be rescheduled.
            timerMessagesUpdate.cancel();
            timerTaskMessagesUpdate.cancel();
        }
        if (taskGetChatRealTimeUpdates != null) {
            taskGetChatRealTimeUpdates.cancel(true);
        }
        isUpdateFinish = true;
    }

    private void openStickers(View v) {
        hideKeyBoard(this);
        hideView(layoutGifs, layoutBigEmojis);
        showView(layoutParentEmojis, layoutStickers);
        hideView(layoutRoomChatMembers);
//        Setup recycler view
        adapterChatGifChooserAdapter = new RoomChatGifChooserAdapter(bnEmoji -> sendSticker(bnEmoji));
        rvChatMessageStickers.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvChatMessageStickers.setAdapter(adapterChatGifChooserAdapter);
//        load
        loadGroupChatEmojis(EmojiType.STICKER);
    }

    private void goBack(View v) {
        // Goes through onBackPressed so an open emoji chooser is closed before the screen is left.
        onBackPressed();
    }

    private void hideEmojisChooser(View v) {
        hideView(viewEmojisChooser);
    }

    private void closeGifs(View v) {
        // Each of the three close buttons hides the shared parent, which takes whichever panel is
        // showing with it.
        hideView(layoutParentEmojis);
    }

    private void closeBigEmojis(View v) {
        hideView(layoutParentEmojis);
    }

    private void closeStickers(View v) {
        hideView(layoutParentEmojis);
    }

    private void scrollToLastMessage(View v) {
        // Both this and scrollToBottom jump to the last adapter position without animating.
        recyclerViewChat.scrollToPosition(adapterMessages.getItemCount() - 1);
    }

    private void scrollToBottom(View v) {
        recyclerViewChat.scrollToPosition(adapterMessages.getItemCount() - 1);
    }

    private void clearReplay(View v) {
        // Unlike disableReplay, this keeps whatever the user has typed.
        replayToMsg = null;
        hideView(viewMessageReplay);
    }

    private void reload(View v) {
        // The reload button in the error state reruns the whole load, starting again from the room
        // data.
        load();
    }

    private void cancelReplay(View v) {
        // Clears the reply target and the input through disableReplay.
        disableReplay();
    }

    private void openInviteFriends(View v) {
        Intent intent = new Intent(this, InviteFriendsActivity.class);
        // The room id travels under the same key this activity reads in init.
        intent.putExtra(KEY_ROOM_ID, currentRoomId);
        startActivity(intent);
    }

    private void showMemberMenu(View v) {
        // The dialog gets the room id; its tag is the fragment's class name.
        DialogueChatMemberMenuFragment dialogueChatMemberMenuFragment = DialogueChatMemberMenuFragment.newInstance(currentRoomId);
        dialogueChatMemberMenuFragment.show(getSupportFragmentManager(), "DialogueChatMemberMenuFragment");
    }

    private void openEmojisChooser(View v) {
        hideKeyBoard(this);
        showEmojisChooser();
    }

    private void replayMessageAt(int position) {
        // The swipe position is used directly as an index into the adapter's message list.
        GroupMessage groupMessage = adapterMessages.getMessages().get(position);
        enableReplay(groupMessage);
    }

    private void scrollAndSelect(int position) {
        recyclerViewChat.scrollToPosition(position);
        // The 50 ms delay lets the RecyclerView lay out the target row after scrollToPosition
        // before its view holder is looked up.
        recyclerViewChat.postDelayed(() -> highlightItemAt(position), 50);
        // After jumping up to an older message the user is away from the bottom, so the way back
        // is offered.
        showView(viewGoToBottom);
    }

    private void highlightItemAt(int position) {
        RecyclerView.ViewHolder vh = recyclerViewChat.findViewHolderForAdapterPosition(position);
        View itemView = vh != null ? vh.itemView : null;
        // A row that is not laid out yet gets no highlight; the scroll itself still happened.
        if (itemView == null) return;

        itemView.postOnAnimationDelayed(() -> {
            itemView.setPressed(true);
            // The row shows its pressed state for 1500 ms as a brief flash.
            itemView.postOnAnimationDelayed(() -> itemView.setPressed(false), 1500);
        }, 0);
    }

    /**
     * Public entry point for typing changes in the chat input.
     */
    public void onMessageTextChanged(CharSequence s, int start, int before, int count) {
        updateTypingStatus(s, start, before, count);
    }

    /**
     * Returns this activity; inner tasks use it wherever a Context or Activity is needed.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Public entry point for text changes in the GIF search field.
     */
    public void onGifSearchTextChanged(CharSequence s, int start, int before, int count) {
        searchGifs(s, start, before, count);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji chooser and brings back the members strip; only a second
        // press leaves the screen.
        if (viewEmojisChooser.getVisibility() == View.VISIBLE) {
            hideView(viewEmojisChooser);
            showView(layoutRoomChatMembers);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Setting the flag before the save means no tick can start a poll while the activity is
        // stopping.
        stopUpdates = true;
        saveLastMessageId();
        // Leaving the screen clears this user from the room's typing list and stops polling.
        removeUserFromIsTyping();
        stopRealTimeUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared again because a notification for this room can arrive while the screen is in the
        // background.
        ApplicationUtil.cancelNotification(this, currentRoomId);
        stopUpdates = false;
        // On first launch this runs right after onCreate, so polling starts while the initial
        // loads are still in flight; TaskGetRoomMessages restarts it once the messages arrive.
        isUpdateFinish = true;
        startRealTimeUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same listener instance that was registered, so layout passes no longer call
        // into this activity.
        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }


    /**
     * First page of members; its result replaces the strip's content through adapterMembers.load.
     */
    private class TaskGetRoomMembers extends AsyncTask<Void, Void, List<User>> {
        private final int roomId;

        public TaskGetRoomMembers(int roomId) {
            this.roomId = roomId;
        }

        @Override
        protected List<User> doInBackground(Void... voids) {
            return RoomClient.getRoomMembers(getActivity(), roomId, lastLoadedMembersIds.toString());
        }

        @Override
        protected void onPostExecute(List<User> users) {
            super.onPostExecute(users);
            // Joins the page's ids; for ids 3 and 7 this gives "3,7".
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < users.size(); i++) {
                ids.append(users.get(i).getId());
                if (i < users.size() - 1) {
                    ids.append(",");
                }
            }

            // A comma is added only between existing text and new ids: "" becomes "3,7", and a
            // following page with 9 turns it into "3,7,9".
            if (!lastLoadedMembersIds.toString().isEmpty() && !users.isEmpty()) {
                lastLoadedMembersIds.append(",");
            }

            lastLoadedMembersIds.append(ids);
            adapterMembers.load(users);
        }
    }

    /**
     * Next page of members with the same id bookkeeping as TaskGetRoomMembers, but appended to the
     * strip instead of replacing it.
     */
    private class TaskGetRoomMembersLoadMore extends AsyncTask<Void, Void, List<User>> {
        private final int roomId;

        public TaskGetRoomMembersLoadMore(int roomId) {
            this.roomId = roomId;
        }

        @Override
        protected List<User> doInBackground(Void... voids) {
            return RoomClient.getRoomMembers(getActivity(), roomId, lastLoadedMembersIds.toString());
        }

        @Override
        protected void onPostExecute(List<User> users) {
            super.onPostExecute(users);
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < users.size(); i++) {
                ids.append(users.get(i).getId());
                if (i < users.size() - 1) {
                    ids.append(",");
                }
            }

            if (!lastLoadedMembersIds.toString().isEmpty() && !users.isEmpty()) {
                lastLoadedMembersIds.append(",");
            }

            lastLoadedMembersIds.append(ids);
            adapterMembers.append(users);
        }
    }

    private class TaskGetRoomData extends AsyncTask<Void, Void, Group> {
        private final int roomId;

        public TaskGetRoomData(int roomId) {
            this.roomId = roomId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Everything except the spinner is hidden until the room answers.
            hideView(viewChatMessageInput, layoutToolbar, layoutRoomChatMassages, layoutState);
            showView(progressBarChat);
        }

        @Override
        protected Group doInBackground(Void... voids) {
            return RoomClient.getRoomById(roomId);
        }

        @Override
        protected void onPostExecute(Group group) {
            super.onPostExecute(group);
            // A closing activity gets no view updates from a late result.
            if (getActivity().isFinishing()) return;
            hideView(progressBarChat);
            // The toolbar is shown in both outcomes, so the back button is always reachable.
            showView(layoutToolbar);
            if (group != null) {
                showView(layoutRoomChatMassages, viewChatMessageInput, viewMenu);
                // Members and messages are requested only once the room is known to exist.
                loadMembers();
                loadGroupChat();
                try {
                    Glide.with(getActivity()).load(group.getPhoto())
                            .circleCrop()
                            .placeholder(R.drawable.ic_svg_group).error(R.drawable.ic_svg_group).into(imageViewGroupPic);
                } catch (Exception ignored) {
                }
                textViewGroupName.setText(group.getTitle());
                // Shows "<status> - <member count>", with the count formatted by showNumber.
                textViewGroupInfo.setText(String.format("%s - %s", group.getGroupStatus().toString(getActivity()), showNumber(
                        getActivity(), group.getMembersTotal())));
            } else {
                // With no room there is nothing to manage, so the menu is hidden, the state view
                // with its reload button is shown and an error toast appears.
                hideView(viewMenu);
                showView(layoutState);
                Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Older-message page fetched when the list is scrolled to the top.
     */
    private class TaskGetRoomMessagesLoadMore extends AsyncTask<Void, Void, List<GroupMessage>> {
        private final int roomId;

        public TaskGetRoomMessagesLoadMore(int roomId) {
            this.roomId = roomId;
        }

        @Override
        protected List<GroupMessage> doInBackground(Void... voids) {
            // Runs on the worker thread and first adds every id currently in the adapter to the
            // exclusion string, so the server leaves out what is already shown.
            addIds();
            return RoomClient.getRoomChatMessagesLoadMore(roomId, lastLoadedMessagesIds.toString());
        }

        @Override
        protected void onPostExecute(List<GroupMessage> messages) {
            super.onPostExecute(messages);
            hideView(progressBarChat);
            if (messages != null) {
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < messages.size(); i++) {
                    ids.append(messages.get(i).getId());
                    if (i < messages.size() - 1) {
                        ids.append(",");
                    }
                }
                if (!lastLoadedMessagesIds.toString().isEmpty() && !messages.isEmpty()) {
                    lastLoadedMessagesIds.append(",");
                }
                lastLoadedMessagesIds.append(ids);
                // The page goes to adapterMessages.push and its ids are appended to the shared
                // string.
                adapterMessages.push(messages);
            }
        }
    }

    /**
     * Loads older pages until the quoted message appears, then scrolls to it.
     */
    private class TaskGetRoomMessagesLoadMoreFind extends AsyncTask<Void, Void, List<GroupMessage>> {
        private final int roomId;
        private final GroupMessage groupMessage;

        public TaskGetRoomMessagesLoadMoreFind(int roomId, GroupMessage groupMessage) {
            this.roomId = roomId;
            this.groupMessage = groupMessage;
        }

        @Override
        protected List<GroupMessage> doInBackground(Void... voids) {
            addIds();
            return RoomClient.getRoomChatMessagesLoadMore(roomId, lastLoadedMessagesIds.toString());
        }

        @Override
        protected void onPostExecute(List<GroupMessage> messages) {
            super.onPostExecute(messages);
            hideView(progressBarChat);
            if (messages != null) {
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < messages.size(); i++) {
                    ids.append(messages.get(i).getId());
                    if (i < messages.size() - 1) {
                        ids.append(",");
                    }
                }
                if (!lastLoadedMessagesIds.toString().isEmpty() && !messages.isEmpty()) {
                    lastLoadedMessagesIds.append(",");
                }
                lastLoadedMessagesIds.append(ids);
                adapterMessages.push(messages);

                int position = adapterMessages.getMessagePositionInAdapter(groupMessage.getId());
                // While pages keep arriving and the message is still missing, another task of the
                // same kind is started; an empty page ends the search.
                if (!messages.isEmpty() && position < 0) {
                    new TaskGetRoomMessagesLoadMoreFind(roomId, groupMessage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (position > 0) {
                    scrollAndSelect(position);
                }
            }
        }
    }

    /**
     * Joins the ids of every message in the adapter and appends them; an empty string and messages
     * 5 and 6 give "5,6".
     */
    private void addIds() {
        List<GroupMessage> messages = adapterMessages.getMessages();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < messages.size(); i++) {
            ids.append(messages.get(i).getId());
            if (i < messages.size() - 1) {
                ids.append(",");
            }
        }
        // The separator is added only when both sides are non-empty, so the string never starts
        // with a comma.
        if (!lastLoadedMessagesIds.toString().isEmpty() && !messages.isEmpty()) {
            lastLoadedMessagesIds.append(",");
        }
        lastLoadedMessagesIds.append(ids);
    }


    private class TaskGetRoomMessages extends AsyncTask<Void, Void, List<GroupMessage>> {
        private final int roomId;

        public TaskGetRoomMessages(int roomId) {
            this.roomId = roomId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showView(progressBarChat);
            // The list stays hidden until the first page is in, so the stack-from-end layout
            // doesn't show partial content.
            hideView(recyclerViewChat);
        }

        @Override
        protected List<GroupMessage> doInBackground(Void... voids) {
            return RoomClient.getRoomChatMessages(roomId, lastLoadedMessagesIds.toString());
        }

        @Override
        protected void onPostExecute(List<GroupMessage> messages) {
            super.onPostExecute(messages);
            hideView(progressBarChat);
            showView(recyclerViewChat);
            if (messages != null) {
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < messages.size(); i++) {
                    ids.append(messages.get(i).getId());
                    if (i < messages.size() - 1) {
                        ids.append(",");
                    }
                }
                if (!lastLoadedMessagesIds.toString().isEmpty() && !messages.isEmpty()) {
                    lastLoadedMessagesIds.append(",");
                }
                lastLoadedMessagesIds.append(ids);
                // loadAll replaces the adapter's content with this first page.
                adapterMessages.loadAll(messages);
                // Polling starts only after the first page, so each poll has a last message to
                // compare against; a null result leaves it off from here.
                startRealTimeUpdate();
                saveLastMessageId();
                // Jumps to the newest message after the initial load.
                recyclerViewChat.scrollToPosition(adapterMessages.getItemCount() - 1);
            }
        }
    }

    private class TaskGetChatRealTimeUpdates extends AsyncTask<Void, Void, GroupChatRealTime> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected GroupChatRealTime doInBackground(Void... voids) {
            // The adapter's last message is read on the worker thread and sent so the server can
            // return what came after it.
            return RoomClient.getRoomChatRealTimeUpdates(getActivity(), currentRoomId, adapterMessages.getLastMessage());
        }

        @Override
        protected void onPostExecute(GroupChatRealTime groupChatRealTime) {
            super.onPostExecute(groupChatRealTime);
            // Also hides the spinner in case a poll finishes while the initial load still shows
            // it.
            hideView(progressBarChat);
            if (groupChatRealTime != null) {
                List<GroupMessage> newMessages = groupChatRealTime.getNewMessages();
                List<Integer> deletedMessages = groupChatRealTime.getDeletedMessages();
                List<GroupChatTyper> typers = groupChatRealTime.getTypers();
                if (newMessages != null && !newMessages.isEmpty()) {
                    adapterMessages.append(newMessages);
                    // New messages immediately update the stored last-seen message.
                    saveLastMessageId();
                    // A user already at the bottom is kept there; a user reading older messages is
                    // not moved and sees the banner instead.
                    if (!recyclerViewChat.canScrollVertically(1)) {
                        recyclerViewChat.scrollToPosition(adapterMessages.getItemCount() - 1);
                    } else {
                        GroupMessage lastMessage = newMessages.get(newMessages.size() - 1);
                        // Show last message only if it's from another user
                        if (lastMessage.getIdUser() != currentUserId) {
                            showLastMessageWhenScrolling(lastMessage);
                            showView(layoutLastMessage);
                        }
                    }
                }
                if (deletedMessages != null && !deletedMessages.isEmpty()) {
                    for (Integer deletedMessage : deletedMessages) {
                        // Deletions are applied one id at a time through the adapter.
                        adapterMessages.deleteMessageLocalById(deletedMessage);
                    }
                }
                if (typers != null && !typers.isEmpty()) {
                    // An existing typing row is updated in place; otherwise a new one is shown,
                    // and an empty or missing typers list removes it.
                    if (adapterMessages.isTypingShowing()) {
                        adapterMessages.updateIsTyping(typers);
                    } else {
                        adapterMessages.showIsTyping(typers);
                    }
                } else {
                    adapterMessages.removeIsTyping();
                }
            }
            // The gate is reopened once the result has been applied, or when the poll failed.
            isUpdateFinish = true;
        }
    }

    /**
     * Posts the current input text to the room's typing list; the returned value is not used.
     */
    private class TaskAddUserToTypingMembers extends AsyncTask<Void, Void, Integer> {
        private final int roomId;
        private final int userId;
        private final String text;

        public TaskAddUserToTypingMembers(int roomId, int userId, String text) {
            this.roomId = roomId;
            this.userId = userId;
            this.text = text;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return RoomClient.addUserToTypingMembers(getActivity(), roomId, text);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Removes the current user from the room's typing list; the returned value is not used.
     */
    private class TaskRemoveUserFromTypingMembers extends AsyncTask<Void, Void, Integer> {
        private final int roomId;
        private final int userId;

        public TaskRemoveUserFromTypingMembers(int roomId, int userId) {
            this.roomId = roomId;
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return RoomClient.removeUserFromTypingMembers(getActivity(), roomId);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Saves the adapter's last message as the last one seen in this room, reading it when the task
     * runs rather than when it was created.
     */
    private class TaskSaveLastSeenMessage extends AsyncTask<Void, Void, Boolean> {
        private final int userId;
        private final int roomId;

        public TaskSaveLastSeenMessage(int userId, int roomId) {
            this.userId = userId;
            this.roomId = roomId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A last message with id -1 is not saved, and no request is made.
            if (adapterMessages.getLastMessage().getId() == -1) {
                return false;
            }
            return RoomClient.saveLastSeenMessage(getActivity(), roomId, adapterMessages.getLastMessage().getId());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    private class TaskGetEmojis extends AsyncTask<Void, Void, List<BnEmoji>> {
        private final EmojiType emojiType;

        public TaskGetEmojis(EmojiType emojiType) {
            this.emojiType = emojiType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // All three panels' progress bars are shown and hidden together, whichever type was
            // requested.
            showView(progressBarChatMessageGifs, progressBarChatEmojis, progressBarChatStickers);
        }

        @Override
        protected List<BnEmoji> doInBackground(Void... voids) {
            return RoomClient.getEmojisByType(emojiType.toInt());
        }

        @Override
        protected void onPostExecute(List<BnEmoji> bnEmojis) {
            super.onPostExecute(bnEmojis);
            hideView(progressBarChatMessageGifs, progressBarChatEmojis, progressBarChatStickers);
            // An empty result leaves the chooser's previous content in place.
            if (!bnEmojis.isEmpty()) {
                adapterChatGifChooserAdapter.load(bnEmojis);
            }
        }
    }

    private class TaskSearchEmojis extends AsyncTask<String, Void, List<BnEmoji>> {
        private final EmojiType emojiType;

        public TaskSearchEmojis(EmojiType emojiType) {
            this.emojiType = emojiType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<BnEmoji> doInBackground(String... strings) {
            // Only the first string passed to execute is used as the query.
            return RoomClient.searchEmoji(emojiType.toInt(), strings[0]);
        }

        @Override
        protected void onPostExecute(List<BnEmoji> bnEmojis) {
            super.onPostExecute(bnEmojis);
            // Results go to the most recently opened chooser adapter, but the status text and list
            // toggled here are the GIF panel's; an empty result shows the status text and hides
            // the list.
            if (!bnEmojis.isEmpty()) {
                hideView(textViewStatusGifs);
                showView(rvChatMessageGifs);
                adapterChatGifChooserAdapter.load(bnEmojis);
            } else {
                showView(textViewStatusGifs);
                hideView(rvChatMessageGifs);
            }
        }
    }
}
