/*
 * Runs the chat screen for one room. The room id comes from the intent and the user id from the
 * stored user. The room data loads first; only if it arrives do the members and the first page of
 * messages load, and the message load starts a 3000 ms polling loop that applies new messages,
 * deletions, typers and the join-request count. Member and message paging send the comma-joined
 * ids already loaded. The timer starts a poll only when the previous one has finished; onResume
 * restarts polling, and onStop stops it, saves the last seen message and removes this user from
 * the typers. Text, links, likes and chooser media go out through the messages adapter, carrying
 * the message held by the reply banner.
 */
package com.example.hmo.bns.rooms.presentation.chat.admin;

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
import com.example.hmo.bns.rooms.presentation.manager.requests.RoomRequestsActivity;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.ApplicationUtil;
import com.example.hmo.bns.util.CustomLinkify;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Task inner classes are non-static AsyncTasks. They read and write this activity's fields,
 * such as the id builders, the adapters and the polling flags, from both doInBackground and
 * onPostExecute.
 */
public class RoomChatActivity extends MyAppCompatActivity {
    private static final String TAG = "##RoomChatActivity";
    /**
     * Intent extra key for the room id. init reads it with a default of -1, and
     * openPendingRequests and openInviteFriends put the id under this same key for the screens
     * they start.
     */
    private static final String KEY_ROOM_ID = "Room ID";
    private RoomChatMessagesAdapter adapterMessages;
    private RoomChatMembersAdapter adapterMembers;
    private RoomChatGifChooserAdapter adapterChatGifChooserAdapter;
    private TextView textViewGroupInfo, textViewGroupName, textViewStatusGifs;
    private RecyclerView recyclerViewUsers, recyclerViewChat, rvChatMessageGifs, rvChatMessageBigEmojis, rvChatMessageStickers;
    private ImageView imageViewBack, imageViewEmojisChooser, viewMenu,
            imageViewGifs, imageViewSend, imageViewLike, imageViewCloseGifs, imageViewBigEmojis,
            imageViewStickers, imageViewCloseStickers, imageViewCloseBigEmojis, imageViewGroupPic,
            lastMessageUserImage;
    private View viewEmojisChooser, layoutGifs, layoutStickers, layoutBigEmojis,
            layoutRoomChatMembers, viewGoToBottom, layoutLastMessage, viewNotification, viewInvite,
            layoutRoomChatMassages, viewChatMessageInput , layoutToolbar, layoutState,
            viewReload, viewMessageReplay, viewCloseReplay, layoutParentEmojis;
    private TextInputEditText editTextGifsSearch;
    private EditText inputEditTextChatMessage;
    private ProgressBar progressBarChat, progressBarChatMessageGifs, progressBarChatEmojis,
            progressBarChatStickers;
    private TextView textViewPendingRequests, lastMessageUserText;
    private ViewGroup rootLayout;
    /**
     * Holds the latest poll task so that startRealTimeUpdate and stopRealTimeUpdate can cancel it.
     * The timer fields below are replaced on each start in the same way.
     */
    private TaskGetChatRealTimeUpdates taskGetChatRealTimeUpdates;
    private Timer timerMessagesUpdate;
    private TimerTask timerTaskMessagesUpdate;
    /**
     * currentRoomId is -1 when the intent has no room id extra. Every room request and
     * notification call then receives -1.
     */
    private int currentRoomId, currentUserId;

    /**
     * Comma-joined ids of the members already received, for example "5,9,12". Both member tasks
     * send it with their request and then extend it; load() resets it to empty.
     */
    private StringBuilder lastLoadedMembersIds = new StringBuilder();
    /**
     * Comma-joined ids of the messages already received. The initial, load-more and find tasks
     * send it and extend it, and addIds also appends every id currently held by the messages
     * adapter.
     */
    private StringBuilder lastLoadedMessagesIds = new StringBuilder();
    /**
     * stopUpdates keeps the timer from launching polls. isUpdateFinish is false while a poll is in
     * flight and turns true again once its result has been applied, so a slow response delays the
     * next poll instead of overlapping it.
     */
    private boolean stopUpdates = false, isUpdateFinish = true;

    /**
     * Runs on every global layout of rootLayout, which includes the soft keyboard opening or
     * closing, and shows or hides the members strip based on the keyboard's height.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = () -> {
        updateMembersVisibility();
    };
    /**
     * Prevents the layout listener from being added twice, and tells onDestroy whether there is a
     * listener to remove.
     */
    private boolean keyboardListenersAttached = false;
    /**
     * The message that the next sent message replies to; it is null when no reply banner is shown.
     * Every send path passes it on and then clears it through disableReplay.
     */
    private GroupMessage replayToMsg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rooms_activity_room_chat);

        // init must run first because setupRecyclerView passes currentRoomId to the messages
        // adapter, and load needs it as well. setupViews must run before setupListeners, which
        // attaches listeners to the views it finds.
        init();
        setupViews();
        setupListeners();
        setupRecyclerView();

        // Starts only the room request. Members, messages and polling follow from TaskGetRoomData,
        // and only when the room loads.
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is removed only if attachKeyboardListeners added it, which keeps the flag
        // and the observer in step.
        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears this room's notification again each time the screen returns to the foreground,
        // not only on creation.
        ApplicationUtil.cancelNotification(this, currentRoomId);

        // Both flags are reset so that the timer's first tick, which runs at once, can start a
        // poll. On first launch this happens before the initial messages arrive;
        // TaskGetRoomMessages later calls startRealTimeUpdate again, which replaces this timer.
        stopUpdates = false;
        isUpdateFinish = true;
        startRealTimeUpdate();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // stopUpdates is set before anything else, so a timer tick that fires during the calls
        // below cannot start a new poll.
        stopUpdates = true;
        saveLastMessageId();
        removeUserFromIsTyping();
        stopRealTimeUpdate();

    }

    private void init(){
        // Integer.parseInt throws NumberFormatException if the stored user id is not a decimal
        // integer.
        currentUserId = Integer.parseInt(User.getUser(this, true).getId());
        currentRoomId = getIntent().getIntExtra(KEY_ROOM_ID, -1);
        // Records this room as the last one visited, even when the id is the -1 default.
        RoomsPreference.getInstance(this).saveLastVisitedRoom(currentRoomId);
        ApplicationUtil.cancelNotification(this, currentRoomId);

        // Boxing with Integer.valueOf makes the id be removed as a value. If the collection is a
        // List, a bare int argument would select remove(int index) instead.
        MyFirebaseMessagingService.currentGroupConversations.remove(Integer.valueOf(currentRoomId));
    }

    private void load() {
        // Fresh builders mean a reload requests members and messages from scratch instead of
        // excluding the ids from the previous load.
        lastLoadedMembersIds = new StringBuilder();
        lastLoadedMessagesIds = new StringBuilder();
        loadGroup();
    }

    private void setupViews() {

        textViewGroupInfo = findViewById(R.id.textViewGroupInfo);
        textViewGroupName = findViewById(R.id.textViewGroupName);
        imageViewGroupPic = findViewById(R.id.imageViewGroupPic);
        rootLayout = findViewById(R.id.rootLayout);
        recyclerViewUsers = findViewById(R.id.rvRoomMembers);
        recyclerViewChat = findViewById(R.id.rvRoomChat);
        imageViewBack = findViewById(R.id.imageViewBack);
        viewMenu = findViewById(R.id.viewMenu);
        viewNotification = findViewById(R.id.imageViewPendingRequests);
        imageViewEmojisChooser = findViewById(R.id.imageViewEmojis);
        imageViewGifs = findViewById(R.id.imageViewGifs);
        imageViewLike = findViewById(R.id.imageViewLike);
        imageViewSend = findViewById(R.id.imageViewSend);
        inputEditTextChatMessage = ((TextInputLayout) findViewById(R.id.inputLayoutChatMessage)).getEditText();
        viewEmojisChooser = findViewById(R.id.viewChatMessageEmojis);
        rvChatMessageGifs = findViewById(R.id.rvChatMessageGifs);
        rvChatMessageBigEmojis = findViewById(R.id.rvChatMessageBigEmojis);
        rvChatMessageStickers = findViewById(R.id.rvChatMessageStickers);
        progressBarChatMessageGifs = findViewById(R.id.progressBarChatMessageGifs);
        progressBarChatEmojis = findViewById(R.id.progressBarChatEmojis);
        progressBarChatStickers = findViewById(R.id.progressBarChatStickers);
        progressBarChat = findViewById(R.id.progressBarChat);
        layoutGifs = findViewById(R.id.layoutGifs);
        layoutStickers = findViewById(R.id.layoutStickers);
        layoutBigEmojis = findViewById(R.id.layoutBigEmojis);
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
        textViewPendingRequests = findViewById(R.id.textViewPendingRequests);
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

    private  void setupListeners() {
        // Needs rootLayout, so it can only run after setupViews.
        attachKeyboardListeners();
        imageViewSend.setOnClickListener(this::sendMessage);
        imageViewBack.setOnClickListener(this::goBack);
        viewMenu.setOnClickListener(this::openChatMenu);
        viewNotification.setOnClickListener(this::openPendingRequests);
        viewGoToBottom.setOnClickListener(this::scrollToBottom);
        viewCloseReplay.setOnClickListener(this::dismissReplay);
        viewReload.setOnClickListener(this::reloadRoom);
        inputEditTextChatMessage.addTextChangedListener(new AdminChatTextWatcher(this));
        editTextGifsSearch.addTextChangedListener(new AdminChatTextWatcherSecondary(this));
        inputEditTextChatMessage.setOnClickListener(this::hideEmojisChooser);
        inputEditTextChatMessage.setOnFocusChangeListener(this::onInputFocusChanged);
        imageViewLike.setOnClickListener(this::sendLike);
        imageViewEmojisChooser.setOnClickListener(this::openEmojisChooser);
        // The chooser starts with its parent layout and GIF section shown. The open methods later
        // switch between GIF, sticker and big-emoji sections inside this parent.
        ViewUtils.showView(layoutParentEmojis, layoutGifs);
        imageViewGifs.setOnClickListener(this::openGifs);
        imageViewBigEmojis.setOnClickListener(this::openBigEmojis);
        imageViewStickers.setOnClickListener(this::openStickers);
        imageViewCloseGifs.setOnClickListener(this::closeGifsChooser);
        imageViewCloseBigEmojis.setOnClickListener(this::closeBigEmojisChooser);
        imageViewCloseStickers.setOnClickListener(this::closeStickersChooser);
        layoutLastMessage.setOnClickListener(this::scrollToLastMessage);
        viewInvite.setOnClickListener(this::openInviteFriends);
    }

    private void setupRecyclerView() {

        // Shows members as a horizontal strip that loads more items when it is scrolled to its
        // end.
        recyclerViewUsers.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        adapterMembers = new RoomChatMembersAdapter();
        recyclerViewUsers.setAdapter(adapterMembers);
        recyclerViewUsers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // More members are requested only once scrolling settles. This way one fling
                // produces at most one request instead of one per scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    // Loads the next page when the last item is visible, but only if that last
                    // entry is non-null. A null entry at the end therefore stops further requests.
                    if (layoutManager.findLastVisibleItemPosition() == adapterMembers.getItemCount() - 1){
                        if (adapterMembers.getUsers().get(adapterMembers.getItemCount() - 1) != null){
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

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // stackFromEnd keeps a short conversation pinned to the bottom of the list, next to the
        // input, instead of the top.
        layoutManager.setStackFromEnd(true);
        adapterMessages = new RoomChatMessagesAdapter(this, recyclerViewChat, currentRoomId, Tools.getTextsSize(Tools.getTextsSize(14, getActivity()), this), true);
        recyclerViewChat.setLayoutManager(layoutManager);
        recyclerViewChat.setAdapter(adapterMessages);
        // The adapter pauses polling while one of its actions runs and resumes it when the action
        // is done. This keeps poll results from changing the list in the middle of the action.
        adapterMessages.setOnActionListener(new RoomChatMessagesAdapter.OnActionListener() {
            @Override
            public void onActionDone() {
                startRealTimeUpdate();
            }

            @Override
            public void onActionStart() {
                stopRealTimeUpdate();
            }

            @Override
            public void onActionReplay(GroupMessage message) {
                enableReplay(message);
            }

            @Override
            public void onActionScrollTo(GroupMessage message) {
                // Only a positive adapter position is scrolled to directly. Any other result
                // starts TaskGetRoomMessagesLoadMoreFind, which pages back through older messages
                // until the target appears.
                int messagePositionInAdapter = adapterMessages.getMessagePositionInAdapter(message.getId());

                if (messagePositionInAdapter > 0){
                    scrollAndSelect(messagePositionInAdapter);
                } else {
                    new TaskGetRoomMessagesLoadMoreFind(currentRoomId, message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        // At the bottom, both the go-to-bottom button and the last-message banner are hidden.
        // Scrolling upward (dy of -1 or less) shows the button, unless the banner is already
        // visible, in which case the banner takes the button's place.
        recyclerViewChat.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!recyclerView.canScrollVertically(1)) {
                    ViewUtils.hideView(viewGoToBottom, layoutLastMessage);
                } else if (dy <= -1) {
                    ViewUtils.showView(viewGoToBottom);
                    if (layoutLastMessage.getVisibility() == View.VISIBLE) {
                        ViewUtils.hideView(viewGoToBottom);
                    }
                }
            }
        });
        // When scrolling settles with the first item fully visible, meaning the top of the loaded
        // history is reached, older messages are requested.
        recyclerViewChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    if (layoutManager != null){

                        // This fires on every idle state at position 0, so settling at the top
                        // again sends another load-more request.
                        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0){
                            new TaskGetRoomMessagesLoadMore(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    }

                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // A swipe on a message reports its adapter position, and replayMessageAt turns it into a
        // reply target.
        RoomChatMessageSwipeController swipeController = new RoomChatMessageSwipeController(this);
        swipeController.setOnActionListener(this::replayMessageAt);
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(recyclerViewChat);

    }

    private void loadGroup(){
        new TaskGetRoomData(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadGroupChat() {
        new TaskGetRoomMessages(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * One loader serves all three chooser sections; emojiType decides which set the server
     * returns.
     */
    private void loadGroupChatEmojis(EmojiType emojiType) {
        new TaskGetEmojis(emojiType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadMembers() {
        new TaskGetRoomMembers(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only the text is used. execute runs on AsyncTask's default serial executor, so searches
     * fired by fast typing finish in the order they were typed.
     */
    private void searchGifs(CharSequence s, int start, int before, int count){
        new TaskSearchEmojis(EmojiType.GIF).execute(s.toString());
    }

    /**
     * Stores the reply target, shows the banner and fills in the sender name and text. The message
     * type then decides whether an image replaces or joins the text; a null type keeps the
     * text-only state set just before the switch.
     */
    private void enableReplay(GroupMessage message) {
        replayToMsg = message;
        ViewUtils.showView(viewMessageReplay);
        TextView textViewUserNameReplayTo = viewMessageReplay.findViewById(R.id.textViewUserNameReplayTo);
        TextView textViewMessageReplayTo = viewMessageReplay.findViewById(R.id.textViewMessageReplayTo);
        ImageView viewReplayImage = viewMessageReplay.findViewById(R.id.viewReplayImage);
        ImageView viewReplayImageGif = viewMessageReplay.findViewById(R.id.viewReplayImageGif);
        textViewUserNameReplayTo.setText(message.getUser().getName());
        textViewMessageReplayTo.setText(message.getTextMessage());

        // Reset first, so nothing stays from an earlier reply; each case shows what it needs.
        ViewUtils.hideView(viewReplayImage, viewReplayImageGif);
        ViewUtils.showView(textViewMessageReplayTo);
        if (message.getMessageType() != null){
            switch (message.getMessageType()){
                // Photo messages hide the text and load the media URL into the GIF image view. If
                // Glide throws, the catch block restores the text-only banner.
                case PHOTO:
                case REPLAY_PHOTO:
                    ViewUtils.hideView(textViewMessageReplayTo, viewReplayImage);
                    ViewUtils.showView(viewReplayImageGif);
                    try {
                        Glide.with(this)
                                .load(message.getMediaMessage())
                                .into(viewReplayImageGif);
                    } catch (Exception e){
                        ViewUtils.hideView(viewReplayImage, viewReplayImageGif);
                        ViewUtils.showView(textViewMessageReplayTo);
                    }
                    break;
                case LINK:
                    try {
                        // A link preview image is shown only when the link has an image and its
                        // domain equals one fixed value. Otherwise the image is hidden and the
                        // message text stays visible.
                        if (message.getLinkImage() != null && Objects.equals(message.getLinkDomain(), "breaking7.com")){
                            ViewUtils.showView(viewReplayImage);
                            Glide.with(this)
                                    .load(message.getLinkImage())
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_link_default)
                                    .into(viewReplayImage);
                        } else {
                            ViewUtils.hideView(viewReplayImage);
                        }
                    } catch (Exception e){
                        ViewUtils.hideView(viewReplayImage, viewReplayImageGif);
                        ViewUtils.showView(textViewMessageReplayTo);
                    }
                    break;
                case REPLAY_LINK:
                    try {
                        // Same check as the LINK case. Here the else branch also hides the GIF
                        // view and shows the text explicitly.
                        if (message.getLinkImage() != null && Objects.equals(message.getLinkDomain(), "breaking7.com")){
                            ViewUtils.showView(viewReplayImage);
                            Glide.with(this)
                                    .load(message.getLinkImage())
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_link_default)
                                    .into(viewReplayImage);
                        } else {
                            ViewUtils.hideView(viewReplayImage, viewReplayImageGif);
                            ViewUtils.showView(textViewMessageReplayTo);
                        }
                    } catch (Exception e){
                        ViewUtils.hideView(viewReplayImage, viewReplayImageGif);
                        ViewUtils.showView(textViewMessageReplayTo);
                    }
                    break;
                default:
                    ViewUtils.hideView(viewReplayImage, viewReplayImageGif);
                    ViewUtils.showView(textViewMessageReplayTo);
            }
        }
    }

    private void removeUserFromIsTyping(){
        new TaskRemoveUserFromTypingMembers(currentRoomId, currentUserId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills the banner that announces a new message from another user while the list is scrolled
     * up. Without a user, nothing is shown.
     */
    private void showLastMessageWhenScrolling(GroupMessage groupMessage){
        User user = groupMessage.getUser();

        if (user != null){
            ViewUtils.showView(layoutLastMessage);
            ViewUtils.hideView(viewGoToBottom);

            // Plain MESSAGE types show their text. Every other type shows one fixed placeholder
            // string instead of a media description.
            if (groupMessage.getMessageType().equals(MessageType.MESSAGE)){
                lastMessageUserText.setText(groupMessage.getTextMessage());
            } else {
                lastMessageUserText.setText("\uD83D\uDC7D");
            }

            // Glide failures are ignored; the banner keeps its text and only the avatar is
            // missing.
            try {
                Glide.with(lastMessageUserImage.getContext())
                        .load(user.getPhoto())
                        .placeholder(R.drawable.ic_pic_placeholder)
                        .circleCrop().into(lastMessageUserImage);
            } catch (Exception e){}

        }
    }

    /**
     * Each change sends the full current text as a typing update. For example, typing "hi" sends
     * two requests, "h" and then "hi". Clearing the field removes this user from the typers and
     * swaps the send button back for the emoji and like buttons.
     */
    private void handleTypingText(CharSequence s, int start, int before, int count) {
        if (s.length() > 0){
            showSend();
            new TaskAddUserToTypingMembers(currentRoomId, currentUserId, s.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            removeUserFromIsTyping();
            hideSend();
        }
    }

    /**
     * Appends the id of every message the adapter holds to lastLoadedMessagesIds. For example, an
     * empty string and messages 7, 8 and 9 give "7,8,9". A joining comma is added only when both
     * the old string and the new list are non-empty, so the result never starts with a comma or
     * has two in a row.
     */
    private void addIds() {
        List<GroupMessage> messages = adapterMessages.getMessages();

        StringBuilder builder = new StringBuilder();
        for (int x = 0; x < messages.size(); x++) {
            builder.append(messages.get(x).getId());
            if (x < messages.size() - 1) {
                builder.append(",");
            }
        }
        if (!lastLoadedMessagesIds.toString().isEmpty() && !messages.isEmpty()) {
            lastLoadedMessagesIds.append(",");
        }
        lastLoadedMessagesIds.append(builder);
    }

    /**
     * Searches one emoji type by text. Its results go to whichever chooser adapter was created
     * last by openGifs, openStickers or openBigEmojis.
     */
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
            return RoomClient.searchEmoji(emojiType.toInt(), strings[0]);
        }

        @Override
        protected void onPostExecute(List<BnEmoji> emojis) {
            super.onPostExecute(emojis);

            // A non-empty result replaces the adapter contents and hides the status text. An empty
            // result shows the status text and hides the GIF list.
            if (!emojis.isEmpty()) {
                ViewUtils.hideView(textViewStatusGifs);
                ViewUtils.showView(rvChatMessageGifs);
                adapterChatGifChooserAdapter.load(emojis);
            } else {
                ViewUtils.showView(textViewStatusGifs);
                ViewUtils.hideView(rvChatMessageGifs);
            }
        }

    }

    /**
     * Called from setupListeners; the flag makes repeat calls do nothing.
     */
    private void attachKeyboardListeners () {
        if (keyboardListenersAttached) {
            return;
        }
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardListenersAttached = true;
    }

    private void updateMembersVisibility() {

        Rect r = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(r);

        int screenHeight = rootLayout.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // If keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - r.bottom;

        // For example, with a screen height of 2000 and r.bottom at 1200, the keypad height is
        // 800, which is more than 300 (15 percent), so the members strip is hidden. With r.bottom
        // at 1900 the keypad height is 100, and the strip comes back unless the emoji chooser is
        // open.
        if (keypadHeight > screenHeight * 0.15) {
            ViewUtils.hideView(layoutRoomChatMembers);
        } else {
            if (viewEmojisChooser.getVisibility() != View.VISIBLE){
                ViewUtils.showView(layoutRoomChatMembers);
            }
        }
    }

    private void startRealTimeUpdate() {
        // Clears the stop flag and cancels any poll in flight before the old timer is replaced, so
        // a result from an earlier cycle is dropped.
        stopUpdates = false;
        if (taskGetChatRealTimeUpdates != null){
            taskGetChatRealTimeUpdates.cancel(true);
        }

        if (timerMessagesUpdate != null) {
            timerMessagesUpdate.cancel();
        }
        timerMessagesUpdate = new Timer();
        timerTaskMessagesUpdate = new TimerTask() {
            @Override
            public void run() {
                // A tick does nothing while polling is stopped or while the previous poll has not
                // finished.
                if (!stopUpdates && isUpdateFinish){
                    try {
                        taskGetChatRealTimeUpdates = new TaskGetChatRealTimeUpdates();
                        taskGetChatRealTimeUpdates.execute();
                        // The flag is cleared only after execute returns. If execute throws, the
                        // flag stays true and the next tick tries again.
                        isUpdateFinish = false;
                    } catch (Exception e){
                        e.printStackTrace();

                        if (taskGetChatRealTimeUpdates != null && !taskGetChatRealTimeUpdates.isCancelled()){
                            taskGetChatRealTimeUpdates.cancel(true);
                        }

                    }
                }
            }
        };
        // The first tick runs immediately and the rest follow every 3000 ms. Each call cancels
        // and replaces timerMessagesUpdate, so only one timer ticks.
        timerMessagesUpdate.schedule(timerTaskMessagesUpdate, 0, 3000);
    }

    /**
     * A single poll. It sends the room id and the adapter's current last message, and its result
     * carries new messages, deleted ids, current typers and the pending join-request count.
     */
    private class TaskGetChatRealTimeUpdates extends AsyncTask<Void, Void, GroupChatRealTime> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected GroupChatRealTime doInBackground(Void... voids) {
            return RoomClient.getRoomChatRealTimeUpdates(getActivity(), currentRoomId, adapterMessages.getLastMessage());
        }

        @Override
        protected void onPostExecute(GroupChatRealTime chatRealTime) {
            super.onPostExecute(chatRealTime);

            ViewUtils.hideView(progressBarChat);

            // A null result skips all updates. The flag below is still set, so polling goes on at
            // the next tick.
            if (chatRealTime != null) {
                List<GroupMessage> messages = chatRealTime.getNewMessages();
                List<Integer> deletedMessages = chatRealTime.getDeletedMessages();
                List<GroupChatTyper> typers = chatRealTime.getTypers();
                long numberOfJoinRequests = chatRealTime.getNumberOfJoinRequests();

                // A count of zero or less hides the badge. For example, 7 shows "7" and 150 shows
                // "150+", because the real count is kept and only the plus sign is added above 99.
                if (numberOfJoinRequests <= 0){
                    ViewUtils.hideView(textViewPendingRequests, viewNotification);
                } else {
                    ViewUtils.showView(textViewPendingRequests, viewNotification);
                    textViewPendingRequests.setText(numberOfJoinRequests > 99 ? numberOfJoinRequests + "+" : String.valueOf(numberOfJoinRequests));
                }

                // New messages are appended and reported as seen. If the list was at the bottom,
                // it scrolls to the new end; otherwise the last new message is announced in the
                // banner, unless this user sent it.
                if (messages != null && !messages.isEmpty()) {
                    adapterMessages.append(messages);
                    saveLastMessageId();
                    if (!recyclerViewChat.canScrollVertically(1)) {
                        recyclerViewChat.scrollToPosition(adapterMessages.getItemCount() - 1);
                    } else {
                         GroupMessage lastMessage = messages.get(messages.size() - 1);

                        if (lastMessage.getIdUser() != currentUserId){
                            showLastMessageWhenScrolling(lastMessage);
                            ViewUtils.showView(layoutLastMessage);
                        }

                    }
                }

                // Each deleted id is removed from the adapter by id. Ids not present in the list
                // are passed to the adapter as they are.
                if (deletedMessages != null && !deletedMessages.isEmpty()) {
                    for (Integer deletedMessage : deletedMessages) {
                        adapterMessages.deleteMessageLocalById(deletedMessage);
                    }
                }

                // A non-empty typer list updates the typing row if one is showing, or adds one. An
                // empty or null list removes it.
                if (typers != null && !typers.isEmpty()) {
                    if (adapterMessages.isTypingShowing()) {
                        adapterMessages.updateIsTyping(typers);
                    } else {
                        adapterMessages.showIsTyping(typers);
                    }
                } else {
                    adapterMessages.removeIsTyping();
                }
            }
            // The next poll is allowed only after this result has been applied, or has failed.
            isUpdateFinish = true;

        }

    }

    /**
     * isUpdateFinish is set to true because a cancelled AsyncTask gets onCancelled instead of
     * onPostExecute. Otherwise the flag could stay false after the poll in flight is cancelled,
     * and a later start would never poll.
     */
    private void stopRealTimeUpdate(){
        isUpdateFinish = true;
        stopUpdates = true;

        // The timer and its task are cancelled only when both exist. A cancelled Timer cannot be
        // reused, which is why startRealTimeUpdate always builds a new one.
        if (timerMessagesUpdate != null && timerTaskMessagesUpdate != null){
            timerMessagesUpdate.cancel();
            timerTaskMessagesUpdate.cancel();
        }

        if (taskGetChatRealTimeUpdates != null){
            taskGetChatRealTimeUpdates.cancel(true);
        }

        isUpdateFinish = true;
    }

    /**
     * Fetches the room. Before the request, the input, toolbar, messages and error layouts are
     * hidden behind the progress bar.
     */
    private class TaskGetRoomData extends AsyncTask<Void, Void, Group> {
        private final int roomId;

        public TaskGetRoomData(int roomId) {
            this.roomId = roomId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ViewUtils.hideView(viewChatMessageInput, layoutToolbar, layoutRoomChatMassages, layoutState);
            ViewUtils.showView(progressBarChat);

        }

        @Override
        protected Group doInBackground(Void... voids) {
            return RoomClient.getRoomById(roomId);
        }

        @Override
        protected void onPostExecute(Group group) {
            super.onPostExecute(group);
            // Nothing is updated if the activity is already finishing when the response arrives.
            if (!getActivity().isFinishing()) {
                ViewUtils.hideView(progressBarChat);
                ViewUtils.showView(layoutToolbar);

                if (group != null) {
                    ViewUtils.showView(layoutRoomChatMassages, viewChatMessageInput, viewMenu);

                    // Members and messages are requested in parallel, and only once the room
                    // exists. The message load is what starts polling.
                    loadMembers();
                    loadGroupChat();

                    try {
                        Glide.with(getActivity())
                                .load(group.getPhoto())
                                .circleCrop()
                                .placeholder(R.drawable.ic_svg_group)
                                .error(R.drawable.ic_svg_group)
                                .into(imageViewGroupPic);
                    } catch (Exception e){}

                    textViewGroupName.setText(group.getTitle());
                    // Builds "status - members", for example the room status text, then " - ",
                    // then the member total as formatted by Utils.showNumber.
                    textViewGroupInfo.setText(String.format("%s - %s", group.getGroupStatus().toString(getActivity()), Utils.showNumber(getActivity(), group.getMembersTotal())));

                } else {
                    // On failure, the error layout (which holds the reload button) and a
                    // connection toast are shown, and the menu is hidden.
                    ViewUtils.hideView(viewMenu);
                    ViewUtils.showView(layoutState);
                    Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Next page of members, requested when the strip reaches its end. It sends the ids already
     * loaded, for example "1,2,3", and adds the new ids to that string.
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
        protected void onPostExecute(List<User> members) {
            super.onPostExecute(members);

            StringBuilder builder = new StringBuilder();

            for (int x = 0; x < members.size(); x++) {
                builder.append(members.get(x).getId());
                if (x < members.size() - 1) {
                    builder.append(",");
                }
            }
            if (!lastLoadedMembersIds.toString().isEmpty() && !members.isEmpty()) {
                lastLoadedMembersIds.append(",");
            }
            lastLoadedMembersIds.append(builder);
            // New members are added to the existing strip with append.
            adapterMembers.append(members);

        }

    }

    /**
     * First page of members. It sends lastLoadedMembersIds, which load() has just emptied, and
     * records the returned ids.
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
        protected void onPostExecute(List<User> members) {
            super.onPostExecute(members);

            StringBuilder builder = new StringBuilder();

            for (int x = 0; x < members.size(); x++) {
                builder.append(members.get(x).getId());
                if (x < members.size() - 1) {
                    builder.append(",");
                }
            }
            if (!lastLoadedMembersIds.toString().isEmpty() && !members.isEmpty()) {
                lastLoadedMembersIds.append(",");
            }
            lastLoadedMembersIds.append(builder);
            // Uses load instead of append, handing the adapter the whole first page.
            adapterMembers.load(members);

        }

    }

    /**
     * First page of messages. It hides the list behind the progress bar, sends the loaded ids
     * (empty after load()) and, on success, fills the adapter and starts polling.
     */
    private class TaskGetRoomMessages extends AsyncTask<Void, Void, List<GroupMessage>> {
        private final int roomId;

        public TaskGetRoomMessages(int roomId) {
            this.roomId = roomId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.showView(progressBarChat);
            ViewUtils.hideView(recyclerViewChat);
        }

        @Override
        protected List<GroupMessage> doInBackground(Void... voids) {
            return RoomClient.getRoomChatMessages(roomId, lastLoadedMessagesIds.toString());
        }

        @Override
        protected void onPostExecute(List<GroupMessage> messages) {
            super.onPostExecute(messages);

            ViewUtils.hideView(progressBarChat);
            ViewUtils.showView(recyclerViewChat);

            // A null result leaves the list empty and does not start polling here.
            if (messages != null) {
                StringBuilder builder = new StringBuilder();
                for (int x = 0; x < messages.size(); x++) {
                    builder.append(messages.get(x).getId());
                    if (x < messages.size() - 1) {
                        builder.append(",");
                    }
                }
                if (!lastLoadedMessagesIds.toString().isEmpty() && !messages.isEmpty()) {
                    lastLoadedMessagesIds.append(",");
                }
                lastLoadedMessagesIds.append(builder);
                adapterMessages.loadAll(messages);
                // Polling is restarted only after loadAll, so the first poll sends the newest
                // loaded message as its last message.
                startRealTimeUpdate();
                saveLastMessageId();
                // Jumps to the newest message once the first page is shown.
                recyclerViewChat.scrollToPosition(adapterMessages.getItemCount() - 1);
            }

        }

    }

    /**
     * Older page, requested when the top of the list is reached. addIds first folds every message
     * the adapter holds into the id string so the request covers them.
     */
    private class TaskGetRoomMessagesLoadMore extends AsyncTask<Void, Void, List<GroupMessage>> {
        private final int roomId;

        public TaskGetRoomMessagesLoadMore(int roomId) {
            this.roomId = roomId;
        }

        @Override
        protected List<GroupMessage> doInBackground(Void... voids) {
            addIds();
            return RoomClient.getRoomChatMessagesLoadMore(roomId, lastLoadedMessagesIds.toString());
        }

        @Override
        protected void onPostExecute(List<GroupMessage> messages) {
            super.onPostExecute(messages);

            ViewUtils.hideView(progressBarChat);

            if (messages != null) {
                StringBuilder builder = new StringBuilder();
                for (int x = 0; x < messages.size(); x++) {
                    builder.append(messages.get(x).getId());
                    if (x < messages.size() - 1) {
                        builder.append(",");
                    }
                }
                if (!lastLoadedMessagesIds.toString().isEmpty() && !messages.isEmpty()) {
                    lastLoadedMessagesIds.append(",");
                }
                lastLoadedMessagesIds.append(builder);
                // Older messages are handed to the adapter with push.
                adapterMessages.push(messages);
            }

        }

    }

    /**
     * Pages back until a given message is loaded, so a tapped reply can jump to its original.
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

            ViewUtils.hideView(progressBarChat);

            if (messages != null) {
                StringBuilder builder = new StringBuilder();
                for (int x = 0; x < messages.size(); x++) {
                    builder.append(messages.get(x).getId());
                    if (x < messages.size() - 1) {
                        builder.append(",");
                    }
                }
                if (!lastLoadedMessagesIds.toString().isEmpty() && !messages.isEmpty()) {
                    lastLoadedMessagesIds.append(",");
                }
                lastLoadedMessagesIds.append(builder);
                adapterMessages.push(messages);

                int messagePositionInAdapter = adapterMessages.getMessagePositionInAdapter(groupMessage.getId());

                // Still missing after a non-empty page, a new find task starts for the next page.
                // An empty page stops the search without scrolling. A position of 0 neither
                // recurses nor scrolls.
                if (!messages.isEmpty() && messagePositionInAdapter < 0){
                    new TaskGetRoomMessagesLoadMoreFind(roomId, groupMessage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (messagePositionInAdapter > 0){
                    scrollAndSelect(messagePositionInAdapter);
                }

            }

        }

    }

    /**
     * The highlight waits 50 ms so the scroll can lay out the target view holder first. Showing
     * go-to-bottom gives a way back to the newest message.
     */
    private void scrollAndSelect(int messagePositionInAdapter) {
        recyclerViewChat.scrollToPosition(messagePositionInAdapter);
        recyclerViewChat.postDelayed(() -> {
            highlightMessageItem(messagePositionInAdapter);
        }, 50);

        ViewUtils.showView(viewGoToBottom);
    }

    /**
     * If the target has no view holder yet, nothing is highlighted. Otherwise the item is set to
     * its pressed state for 1500 ms as a visual mark.
     */
    private void highlightMessageItem(int messagePositionInAdapter) {
        RecyclerView.ViewHolder viewHolder = recyclerViewChat.findViewHolderForAdapterPosition(messagePositionInAdapter);
        if (viewHolder != null){
            View view = viewHolder.itemView;
            view.postOnAnimationDelayed(() -> {
                view.setPressed(true);

                view.postOnAnimationDelayed(() -> {
                    view.setPressed(false);
                }, 1500);

            }, 0);
        }
    }

    /**
     * Reports the adapter's last message as seen in this room. The boolean result is not used.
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
            // An id of -1 skips the request and returns false.
            if (adapterMessages.getLastMessage().getId() == -1){
                return false;
            }
            return RoomClient.saveLastSeenMessage(getActivity(), roomId, adapterMessages.getLastMessage().getId());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Tells the server this user stopped typing in the room; the result is ignored.
     */
    private class TaskRemoveUserFromTypingMembers extends AsyncTask<Void, Void, Integer> {
        private final int userId;
        private final int roomId;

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
     * Sends the current input text as this user's typing state for the room; the result is
     * ignored.
     */
    private class TaskAddUserToTypingMembers extends AsyncTask<Void, Void, Integer> {
        private final int userId;
        private final int roomId;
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
     * Loads one emoji type for the chooser. All three chooser progress bars are shown and hidden
     * together, whichever type is loading.
     */
    private class TaskGetEmojis extends AsyncTask<Void, Void, List<BnEmoji>> {
        private final EmojiType emojiType;

        public TaskGetEmojis(EmojiType emojiType) {
            this.emojiType = emojiType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.showView(progressBarChatMessageGifs, progressBarChatEmojis, progressBarChatStickers);
        }

        @Override
        protected List<BnEmoji> doInBackground(Void... voids) {
            return RoomClient.getEmojisByType(emojiType.toInt());
        }

        @Override
        protected void onPostExecute(List<BnEmoji> emojis) {
            super.onPostExecute(emojis);

            ViewUtils.hideView(progressBarChatMessageGifs, progressBarChatEmojis, progressBarChatStickers);

            // An empty result leaves the adapter as created, with no status message.
            if (!emojis.isEmpty()) {
                adapterChatGifChooserAdapter.load(emojis);
            }
        }

    }

    /**
     * Runs after each change of the newest message, on the first load, after poll appends and on
     * stop. It only sends when the adapter has a last message.
     */
    private void saveLastMessageId() {
        if (adapterMessages.getLastMessage() != null) {
            new TaskSaveLastSeenMessage(currentUserId, currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void sendMessage(View v)  {
        String message = inputEditTextChatMessage.getText().toString();

        // Exactly one detected link makes a link message. Zero links, or two or more (for example
        // text naming two sites), make a plain text message.
        List<String> links = CustomLinkify.getLinks(message);

        if (links.size() != 1){
            adapterMessages.createMessage(GroupMessage.createMessage(currentUserId, message, replayToMsg));
        }else {
            adapterMessages.createMessage(GroupMessage.createLink(currentUserId, message, replayToMsg));
        }

        // disableReplay also clears the input field, so the sent text does not stay in the box.
        disableReplay();
    }

    private void sendLike (View v){
        // The like is sent as a media message with this fixed image URL.
        String likeUrl = "https://blogger.googleusercontent.com/img/a/AVvXsEia5a22naM0r73haX-PLbs-eXg0xl_v1_pLpYmtqw8DY1Mj2uG6_9p2mhkYNod6HiXrOQoBK4rR-I2FI6j-YAV-Ep1YHDKd3GBxn0MyZQa7P1xpK6ACGZROZIu_ldxngIkLAolAcTpsgY27Vjf9QMpkwaY50LDpgiV-Z9JhyRxC5d_twoi36o23CLlT_A=s16000";
        adapterMessages.createMessage(GroupMessage.createMediaMessage(currentUserId, likeUrl, replayToMsg));
          inputEditTextChatMessage.setText("");
          disableReplay();
    }

    private void sendBigEmoji(BnEmoji bnEmoji) {
        // Only a non-empty URL is sent. showEmojisChooser is a toggle, so after a send it closes
        // the chooser if it is open.
        if (!bnEmoji.getUrl().isEmpty()) {
            adapterMessages.createMessage(GroupMessage.createMediaMessage(currentUserId, bnEmoji.getUrl() ,replayToMsg));
            showEmojisChooser();
            disableReplay();
        }
    }

    private void sendGif(BnEmoji bnEmoji) {
        if (!bnEmoji.getUrl().isEmpty()) {
            adapterMessages.createMessage(GroupMessage.createMediaMessage(currentUserId, bnEmoji.getUrl(), replayToMsg));
            showEmojisChooser();
            disableReplay();
        }
    }

    private void sendSticker(BnEmoji bnEmoji) {
        if (!bnEmoji.getUrl().isEmpty()) {
            adapterMessages.createMessage(GroupMessage.createMediaMessage(currentUserId, bnEmoji.getUrl(), replayToMsg));
            showEmojisChooser();
            disableReplay();
        }
    }

    /**
     * A toggle: if the chooser is visible, it closes it together with the GIF section. Otherwise
     * it hides the members strip to make room and opens the chooser on the GIF section.
     */
    private void showEmojisChooser() {
        if (viewEmojisChooser.getVisibility() == View.VISIBLE) {
            ViewUtils.hideView(layoutGifs);
            ViewUtils.hideView(viewEmojisChooser);
        } else {
            ViewUtils.hideView(layoutRoomChatMembers);
            ViewUtils.showView(viewEmojisChooser);
            ViewUtils.showView(layoutGifs);
        }
    }

    /**
     * Text present: the input gets padding and the send button replaces the emoji and like
     * buttons. hideSend reverses this and zeroes the padding.
     */
    private void showSend() {
        inputEditTextChatMessage.setPadding(24, 0, 16, 0);
        ViewUtils.hideView(imageViewEmojisChooser, imageViewLike);
        ViewUtils.showView(imageViewSend);
    }

    private void hideSend() {
        inputEditTextChatMessage.setPadding(0, 0, 0, 0);
        ViewUtils.hideView(imageViewSend);
        ViewUtils.showView(imageViewEmojisChooser, imageViewLike);
    }

    private void goBack(View v) {
        // Goes through onBackPressed, so an open chooser is closed before the screen is left.
        onBackPressed();
    }

    private void openChatMenu(View v) {

        DialogueChatMenuFragment.newInstance(currentRoomId).show(getSupportFragmentManager(), "DialogueChatMenuFragment");
    }

    private void openPendingRequests(View v) {
        Intent intent = new Intent(this, RoomRequestsActivity.class);
        intent.putExtra(KEY_ROOM_ID, currentRoomId);
        startActivity(intent);
    }

    private void scrollToBottom(View v) {
        recyclerViewChat.scrollToPosition(adapterMessages.getItemCount() - 1);
    }

    /**
     * Clears the reply target but keeps the typed text, unlike disableReplay.
     */
    private void dismissReplay(View v) {
        replayToMsg = null;
        ViewUtils.hideView(viewMessageReplay);
    }

    private void reloadRoom(View v) {
        // Clears both id builders and fetches the room again, which reloads members and messages
        // from the first page.
        load();
    }

    private void cancelReplay(View v) {
        disableReplay();
    }

    /**
     * Focusing the input closes the chooser. Leaving it removes this user from the typers, even if
     * text is still there.
     */
    private void onInputFocusChanged (View v, boolean isFocused) {
        if (isFocused) {
            ViewUtils.hideView(viewEmojisChooser);
        } else {
            removeUserFromIsTyping();
        }
    }

    private void openEmojisChooser(View view) {
        ViewUtils.hideKeyBoard(this);
        showEmojisChooser();
    }

    /**
     * Each open method shows its own section inside the chooser parent and creates a new adapter
     * bound to its send method. It stores that adapter in the shared field, so load and search
     * results go to whichever section opened last.
     */
    private void openStickers(View view) {
        ViewUtils.hideKeyBoard(this);
        ViewUtils.hideView(layoutGifs, layoutBigEmojis);
        ViewUtils.showView(layoutParentEmojis, layoutStickers);
        ViewUtils.hideView(layoutRoomChatMembers);

        // Selecting an item in this adapter calls sendSticker.
        adapterChatGifChooserAdapter = new RoomChatGifChooserAdapter(this::sendSticker);
        rvChatMessageStickers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvChatMessageStickers.setAdapter(adapterChatGifChooserAdapter);

        loadGroupChatEmojis(EmojiType.STICKER);
    }

    private void openBigEmojis(View view) {
        ViewUtils.hideKeyBoard(this);
        ViewUtils.hideView(layoutGifs, layoutStickers);
        ViewUtils.showView(layoutParentEmojis, layoutBigEmojis);
        ViewUtils.hideView(layoutRoomChatMembers);

        // Selecting an item in this adapter calls sendBigEmoji.
        adapterChatGifChooserAdapter = new RoomChatGifChooserAdapter(this::sendBigEmoji);
        rvChatMessageBigEmojis.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvChatMessageBigEmojis.setAdapter(adapterChatGifChooserAdapter);

        loadGroupChatEmojis(EmojiType.EMOJI);
    }

    private void openGifs(View view) {
        ViewUtils.hideKeyBoard(this);
        ViewUtils.hideView(layoutBigEmojis, layoutStickers);
        ViewUtils.showView(layoutParentEmojis, layoutGifs);
        ViewUtils.hideView(layoutRoomChatMembers);

        // Selecting an item in this adapter calls sendGif; GIF search results also land in this
        // adapter.
        adapterChatGifChooserAdapter = new RoomChatGifChooserAdapter(this::sendGif);
        rvChatMessageGifs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvChatMessageGifs.setAdapter(adapterChatGifChooserAdapter);

        loadGroupChatEmojis(EmojiType.GIF);
    }

    private void closeGifsChooser(View view) {
        // Each close hides only the parent layout; the last chosen section stays set inside it.
        ViewUtils.hideView(layoutParentEmojis);
    }

    private void closeBigEmojisChooser(View view) {
        ViewUtils.hideView(layoutParentEmojis);
    }

    private void closeStickersChooser(View view) {
        ViewUtils.hideView(layoutParentEmojis);
    }

    private void scrollToLastMessage(View view) {
        recyclerViewChat.scrollToPosition(adapterMessages.getItemCount() - 1);
    }

    private void openInviteFriends(View view) {
        Intent intent = new Intent(this, InviteFriendsActivity.class);
        intent.putExtra(KEY_ROOM_ID, currentRoomId);
        startActivity(intent);
    }

    private void disableReplay() {
        replayToMsg = null;
        ViewUtils.hideView(viewMessageReplay);
        inputEditTextChatMessage.setText("");
    }

    private void hideEmojisChooser(View view){
        ViewUtils.hideView(viewEmojisChooser);
    }

    private void replayMessageAt(int position){
        // The swipe position is used directly as an index into the adapter's message list.
        enableReplay(adapterMessages.getMessages().get(position));
    }

    @Override
    public void onBackPressed() {
        // While the chooser is open, back closes it and shows the members strip again instead of
        // leaving the screen.
        if (viewEmojisChooser.getVisibility() == View.VISIBLE){
            ViewUtils.hideView(viewEmojisChooser);
            ViewUtils.showView(layoutRoomChatMembers);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Public entry point for the message input's text changes; it forwards to handleTypingText.
     */
    public void onMessageTextChanged(CharSequence s, int start, int before, int count) {
        handleTypingText(s, start, before, count);
    }

    /**
     * Public entry point for the GIF search field; only the text reaches the search.
     */
    public void onGifSearchTextChanged(CharSequence s, int start, int before, int count) {
        searchGifs(s, start, before, count);
    }

    /**
     * Lets the inner task classes reach this activity, where a bare this would refer to the task
     * itself.
     */
    public Activity getActivity(){
        return this;
    }

}
