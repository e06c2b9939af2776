/*
 * Backs a room chat list in a RecyclerView. It keeps one ordered list of GroupMessage items: a
 * header row first, messages after it, and at most one typing row at the end. getItemViewType
 * picks one of many row layouts from the message kind, whether the sender is the current user, and
 * whether the rows directly above and below come from the same sender, so a run of messages gets
 * first, middle and last shapes and only the opening row of a member run shows name and avatar.
 * loadAll, push, append, createMessage and the typing methods change the list and post the
 * matching notify calls, while sending and deleting run RoomClient calls on AsyncTasks and update
 * the list at once without waiting for the server. Row taps, long presses and link clicks open
 * menu dialogs, toggle time labels or open links, and replies, scroll requests and progress go out
 * through OnActionListener, which must be set before append, createMessage or any reply or quote
 * tap is used.
 */
package com.example.hmo.bns.rooms.presentation.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.GroupChatTyper;
import com.example.hmo.bns.rooms.model.GroupMessage;
import com.example.hmo.bns.rooms.model.MessageRequestBody;
import com.example.hmo.bns.rooms.model.MessageType;
import com.example.hmo.bns.tools.TimeUtils;
import com.example.hmo.bns.tools.Tools;
import me.saket.bettermovementmethod.BetterLinkMovementMethod;
import com.example.hmo.bns.util.CustomLinkify;
import com.example.hmo.bns.util.DateUtils;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Each message holder is a non-static inner class so it can reach the adapter's activity,
 * fontSize, isCurrentUserAdmin, typingMembers and link helpers. HeaderViewHolder is static because
 * it binds nothing. State lives in the messages and typingMembers lists and in lastMessage, and
 * every public mutator is followed by its own notify call, so positions seen by RecyclerView match
 * indexes in messages.
 */
public class RoomChatMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     * RecyclerView pools holders per code, so each code must stay unique, and each code returned
     * needs a matching case there, or the default case builds a header holder. Own-message codes
     * are 0 to 12, member codes run from 20 to 62 and 401 to 404, and the typing row is 1000.
     */
    public static final int INDEX_HEADER                               = 0;
    public static final int INDEX_USER_MSG_TEXT_FIRST                  = 1;
    public static final int INDEX_USER_MSG_TEXT_MIDDLE                 = 2;
    public static final int INDEX_USER_MSG_TEXT_LAST                   = 3;
    /**
     * The REPLAY codes mark rows that quote another message; the holders created for them call
     * showReplayedToMessage to fill the quote block when the message carries a replay.
     */
    public static final int INDEX_USER_MSG_REPLAY_FIRST                = 4;
    public static final int INDEX_USER_MSG_REPLAY_MIDDLE                = 5;
    public static final int INDEX_USER_MSG_REPLAY_LAST                  = 6;
    /**
     * LINK_PREVIEW is a link row with a preview card only; LINKTEXT_PREVIEW also shows the message
     * text and is chosen when the text splits into two or more space-separated words.
     */
    public static final int INDEX_USER_MSG_LINK_PREVIEW                = 7;
    public static final int INDEX_USER_MSG_LINKTEXT_PREVIEW_USER        = 8;
    /**
     * PHOTO and PHOTO_MARGIN share UserMediaViewHolder and differ only in the layout inflated;
     * getItemViewType returns the MARGIN code for an own photo whose next row is from another
     * sender.
     */
    public static final int INDEX_USER_MSG_PHOTO                        = 9;
    public static final int INDEX_USER_MSG_PHOTO_MARGIN                 = 10;
    /**
     * For own replied photos the pairing is the other way round: INDEX_USER_MSG_REPLAY_PHOTO is
     * returned when the next row is from another sender and the MARGIN code otherwise.
     */
    public static final int INDEX_USER_MSG_REPLAY_PHOTO                 = 11;
    public static final int INDEX_USER_MSG_REPLAY_PHOTO_MARGIN          = 12;

    //member
    public static final int INDEX_MEMBER_MSG_TEXT_HEADER_FIRST         = 20;
    /**
     * Member text codes: HEADER_FIRST and HEADER_LAST get MemberMessageViewHolder with sender name
     * and avatar, while HEADER_MIDDLE and TEXT_LAST get the middle holder without them. Name and
     * avatar therefore appear exactly where the row above is not from the same sender.
     */
    public static final int INDEX_MEMBER_MSG_TEXT_HEADER_LAST          = 21;
    public static final int INDEX_MEMBER_MSG_TEXT_HEADER_MIDDLE        = 22;
    public static final int INDEX_MEMBER_MSG_TEXT_LAST                 = 23;

    /**
     * Member reply text codes follow the same split: the two HEADER_FIRST and HEADER_LAST codes
     * get the holder with name and avatar, HEADER_MIDDLE and REPLAY_LAST get the middle reply
     * holder.
     */
    public static final int INDEX_MEMBER_MSG_TEXT_REPLAY_HEADER_FIRST  = 30;
    public static final int INDEX_MEMBER_MSG_TEXT_REPLAY_HEADER_LAST   = 31;
    public static final int INDEX_MEMBER_MSG_TEXT_REPLAY_HEADER_MIDDLE = 32;
    public static final int INDEX_MEMBER_MSG_TEXT_REPLAY_LAST          = 33;

    /**
     * Member photo codes: HEADER_FIRST and HEADER_LAST use MemberMediaViewHolder with name and
     * avatar, MIDDLE and LAST use MemberMediaMiddleViewHolder, which shows only the image and
     * time.
     */
    public static final int INDEX_MEMBER_MSG_PHOTO_HEADER_FIRST   = 40;
    public static final int INDEX_MEMBER_MSG_PHOTO_HEADER_LAST    = 41;
    public static final int INDEX_MEMBER_MSG_PHOTO_MIDDLE         = 42;
    public static final int INDEX_MEMBER_MSG_PHOTO_LAST           = 43;

    /**
     * Member replied-photo codes, split the same way between MemberMediaReplayViewHolder and
     * MemberMediaReplayMiddleViewHolder.
     */
    public static final int INDEX_MEMBER_MSG_PHOTO_REPLAY_HEADER_FIRST   = 401;
    public static final int INDEX_MEMBER_MSG_PHOTO_REPLAY_HEADER_LAST    = 402;
    public static final int INDEX_MEMBER_MSG_PHOTO_REPLAY_MIDDLE         = 403;
    public static final int INDEX_MEMBER_MSG_PHOTO_REPLAY_LAST           = 404;

    /**
     * Member link rows that also show text: PREVIEW_MEMBER and PREVIEW_LAST build
     * MemberLinkPreviewViewHolder with name and avatar, PREVIEW_MIDDLE builds the middle holder
     * without them.
     */
    public static final int INDEX_MEMBER_MSG_LINKTEXT_PREVIEW_MEMBER      = 60;
    public static final int INDEX_MEMBER_MSG_LINKTEXT_PREVIEW_LAST        = 61;
    public static final int INDEX_MEMBER_MSG_LINKTEXT_PREVIEW_MIDDLE      = 62;

    /**
     * Member link rows with only a preview card, split between the two member link holders like
     * the LINKTEXT codes above.
     */
    public static final int INDEX_MEMBER_MSG_LINK_PREVIEW              = 50;
    public static final int INDEX_MEMBER_MSG_LINK_PREVIEW_LAST         = 51;
    public static final int INDEX_MEMBER_MSG_LINK_PREVIEW_MIDDLE       = 52;

    //ISTYPING
    public static final int INDEX_TYPING                               = 1000;

    private static final String TAG = "#ROOMS#";
    /**
     * Typers whose timing is more than this value by DateUtils.getTimePassed are left out of
     * typingMembers in showIsTyping and updateIsTyping, so old typing reports are not shown.
     */
    private static final int MAX_TYPING_WAIT_S = 30;
    /**
     * Id of the signed-in user, compared with GroupMessage.getIdUser in getItemViewType to split
     * own rows from member rows.
     */
    private final int currentUserId;
    private final boolean isCurrentUserAdmin;
    private final int currentRoomId;
    private final FragmentActivity activity;
    private final RecyclerView currentRecyclerView;
    private final int fontSize;
    /**
     * Single backing list for all rows; adapter positions equal indexes here. After loadAll index
     * 0 holds the header, and a typing row, when present, is kept as the last element, which
     * getItemsLastIndex, removeIsTyping and updateIsTyping depend on.
     */
    private final List<GroupMessage> messages = new ArrayList<>();
    /**
     * Users shown in the typing row. showIsTyping and updateIsTyping refill it before notifying,
     * and MemberIsTypingViewHolder.bind reads it on each rebind, so it must be updated before the
     * typing row is notified.
     */
    private final List<User>         typingMembers = new ArrayList<>();
    private OnActionListener onActionListener;
    /**
     * Last non-typing element, refreshed after list changes. TaskSaveLastSeenMessage reads its id
     * in the background when it runs. If the list shrinks to only the header, the header itself
     * becomes lastMessage.
     */
    private GroupMessage lastMessage;

    /**
     * fontSize is later applied in SP to every message text view. The current user is loaded with
     * User.getUser(activity, true) and its id is parsed with Integer.parseInt, which throws
     * NumberFormatException for a non-numeric id, so the constructor fails in that case.
     */
    public RoomChatMessagesAdapter(FragmentActivity activity,
                                   RecyclerView currentRecyclerView,
                                   int currentRoomId,
                                   int fontSize,
                                   boolean isCurrentUserAdmin) {
        this.activity = activity;
        this.currentRecyclerView = currentRecyclerView;
        this.currentRoomId = currentRoomId;
        this.fontSize = fontSize;
        this.currentUserId = Integer.parseInt(User.getUser(activity,true).getId());
        this.isCurrentUserAdmin = isCurrentUserAdmin;
    }

    /**
     * Adds fetched messages at the bottom. Any typing row is removed first so new rows follow the
     * last real message, and the item animator is switched off for the batch. Rows with id 0,
     * which this code treats as temporary, are swept out before the batch and again before each
     * insert. Everything runs in one try: a null listener or an empty msgs throws, the exception
     * is printed, and the later steps, including restoring the animator and onActionDone, are
     * skipped.
     */
    public void append(List<GroupMessage> msgs) {

        try {
            onActionListener.onActionStart();
            removeIsTyping();

            // With no item animator each remove and insert notify below takes effect without
            // animating row by row; a DefaultItemAnimator is set back once the batch is in.
            this.currentRecyclerView.setItemAnimator(null);

            // REMOVE ALL TEMPS FROM LIST
            for(int i = 0; i < getItemCount(); i++) {
                // An id of 0 marks a temporary row; each one is removed and notified at its own
                // index so RecyclerView's positions stay in step with the list, and the loop bound
                // is read again each pass because the list shrinks.
                if(messages.get(i).getId() == 0) {
                    messages.remove(i);
                    notifyItemRemoved(i);
                }
            }

            // msgs.get(msgs.size() - 1) throws for an empty batch, which ends the method in the
            // catch before any message is added.
            lastMessage = msgs.get(msgs.size() -1);

            // APPEND NEW ITEMS
            for(int i = 0; i < msgs.size(); i++) {

                // REMOVE ANY TEMPS
                for(int j = 0; j < getItemCount(); j++) {
                    // Same id-0 sweep as above, run again before every single insert of the batch.
                    if(messages.get(j).getId() == 0) {
                        messages.remove(j);
                        notifyItemRemoved(j);
                    }
                }

                // ADD THE CURRENT ITEM
                messages.add(msgs.get(i));
                // The typing row was removed at the start, so after the add getItemsLastIndex() is
                // the index of the item just added, which is the position notified.
                notifyItemInserted(getItemsLastIndex());
            }

            lastMessage = msgs.get(msgs.size() -1);

            // Reached only when the whole batch went in without an exception.
            this.currentRecyclerView.setItemAnimator(new DefaultItemAnimator());
            onActionListener.onActionDone();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a message and shows it at once. The request carries the room id, the current user's
     * private key and the message, and is queued with execute(), which runs AsyncTasks one after
     * another on the default serial executor, so sends go out in call order. The same message
     * object is inserted locally without waiting for the server. Any exception, including a null
     * listener, is swallowed; if it is thrown before the insert, the list is unchanged.
     */
    public void createMessage(GroupMessage message) {
        try {
            onActionListener.onActionStart();

            new TaskCreateChatMessage().execute(
                    new MessageRequestBody(
                            this.currentRoomId,
                            User.getUser(this.activity,true).getPrivatekey(),
                            message
                    )
            );

            // Inserting at getItemsLastIndex() + 1 places the message just above a typing row:
            // with [header, m1, typing] the last index is 1, so the new message goes to 2 and
            // typing moves to 3; with [header, m1] it goes to 2, an append.
            messages.add(getItemsLastIndex() + 1, message);
            // Read after the insert, getItemsLastIndex() now points at the new message, 2 in both
            // examples, and that position is notified.
            notifyItemInserted(getItemsLastIndex());

            // Scrolls to the new message rather than to a typing row below it.
            this.currentRecyclerView.scrollToPosition(getItemsLastIndex());
            onActionListener.onActionDone();

        } catch (Exception ignored) {
        }
    }

    /**
     * Delete entry point wired into every menu dialog's delete listener. It only asks for
     * confirmation: the neutral button dismisses, and only the positive button starts the
     * deletion.
     */
    public void deleteMessageById(int id) {

        new MaterialAlertDialogBuilder(this.activity)
                .setTitle(this.activity.getString(R.string.title_delete_message_confirm))
                .setMessage(this.activity.getString(R.string.desc_delete_message_confirm))
                .setNeutralButton(this.activity.getString(R.string.text_cancel), (dialog, which) -> dialog.dismiss())
                .setPositiveButton(this.activity.getString(R.string.text_delete), (dialog, which) -> confirmDeleteMessage(id, dialog, which))
                .show();
    }

    /**
     * The dialog and button arguments are not used. The task runs on the thread pool executor, so
     * it runs in parallel with tasks queued on the serial executor, such as pending sends from
     * createMessage.
     */
    private void confirmDeleteMessage(int id, DialogInterface dialog, int which) {
        new TaskDeleteChatMessage(id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes the first row with this id and notifies its position; an unknown id gives -1 and
     * changes nothing. lastMessage is then recomputed, skipping a trailing typing row; if only the
     * header is left, the header becomes lastMessage.
     */
    public void deleteMessageLocalById(int id) {
        int index = getMessagePositionInAdapter(id);

        if(index != -1) {
            messages.remove(index);
            notifyItemRemoved(index);
            lastMessage = messages.get(getItemsLastIndex());
        }
    }

    /**
     * Deletion that updates the list first: onPreExecute, which AsyncTask runs on the main thread
     * before doInBackground, removes the row locally, then the server call runs in the background.
     * On success lastMessage is refreshed and the last-seen id is saved; on failure a toast is
     * shown and the row stays removed from the list.
     */
    private class TaskDeleteChatMessage extends AsyncTask<Void, Void, Boolean> {
        private final int msgId;

        public TaskDeleteChatMessage(int msgId) {
            this.msgId = msgId;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs off the main thread; its Boolean is handed to onPostExecute on the main thread.
            return RoomClient.removeMessage(currentRoomId, msgId);
        }

        @Override
        protected void onPostExecute(Boolean isDeleted) {
            super.onPostExecute(isDeleted);

            if(isDeleted) {
                // lastMessage is recomputed because the deleted row may have been the bottom one,
                // and the last-seen task started next reads this field.
                lastMessage = messages.get(getItemsLastIndex());
                new TaskSaveLastSeenMessage(currentRoomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else {
                ViewUtils.showToast(activity, activity.getString(R.string.delete_message_error));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // REMOVE LOCALLY
            deleteMessageLocalById(msgId);
        }
    }

    /**
     * Sends lastMessage's id for the room through RoomClient.saveLastSeenMessage. The field is
     * read when doInBackground runs, not when the task is created, so a list change in between
     * changes the id sent; the result is not used.
     */
    private class TaskSaveLastSeenMessage extends AsyncTask<Void, Void, Boolean> {
        private final int roomId;

        public TaskSaveLastSeenMessage(int roomId) {
            this.roomId = roomId;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return RoomClient.saveLastSeenMessage(activity, this.roomId, lastMessage.getId());
        }

        @Override
        protected void onPostExecute(Boolean isOk) {
            super.onPostExecute(isOk);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * doInBackground returns the server's copy of the sent message. onPostExecute reacts only when
     * that copy has id -1: it shows the youcant string and leaves the screen with onBackPressed. A
     * null result or any other id leaves the locally inserted row as it is.
     */
    private class TaskCreateChatMessage extends AsyncTask<MessageRequestBody, Void, GroupMessage> {

        public TaskCreateChatMessage() {
        }

        @Override
        protected GroupMessage doInBackground(MessageRequestBody... requestBodies) {
            return RoomClient.createMessage(requestBodies[0]);
        }

        @Override
        protected void onPostExecute(GroupMessage message) {
            super.onPostExecute(message);

            if (message != null && message.getId() == -1) {
                Toast.makeText(activity, activity.getString(R.string.youcant), Toast.LENGTH_LONG).show();
                activity.onBackPressed();
            }
        }
    }

    /**
     * Index of the last real row, skipping a trailing typing row. Examples: [header, m1, typing]
     * gives 1, [header, m1] gives 1, an empty list gives -1, so callers that pass the result to
     * messages.get need a non-empty list.
     */
    public int getItemsLastIndex() {

        // SOME MESSAGES
        if(messages.size() >= 1) {

            // LAST ITEM IS ISTYPING
            if(this.messages.get(messages.size() - 1).getMessageType().equals(MessageType.ISTYPING)) {
                return messages.size() - 2;
            }
        }

        // NO ISTYPING ITEM
        return messages.size() - 1;
    }

    /**
     * Linear scan that returns the first index whose id matches, or -1. With duplicate ids only
     * the first is found, which matters for temporary rows that all share id 0.
     */
    public int getMessagePositionInAdapter(int id) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId() == id) return i;
        }

        return -1;
    }

    /**
     * Replaces all rows with a fresh page. The caller's list is reversed in place, so its first
     * element ends up at the bottom, and a new header goes to index 0. A typing row is dropped by
     * the clear while typingMembers is left as it was. An exception, such as an unmodifiable input
     * list rejecting the reverse, is printed and leaves the list as far as it got.
     */
    public void loadAll(List<GroupMessage> groupMessages) {
        try {
            messages.clear();

            Collections.reverse(groupMessages);

            messages.add(GroupMessage.createHeader());
            messages.addAll(groupMessages);

            // With messages this is the bottom one; for an empty page it is the header.
            lastMessage = messages.get(getItemsLastIndex());

            // The whole list changed, so a full refresh is posted instead of per-item notifies;
            // every visible row is rebound.
            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the backing list itself, not a copy; changes made through it reach the adapter
     * without any notify call.
     */
    public List<GroupMessage> getMessages() {
        return messages;
    }

    public GroupMessage getLastMessage() {
        return lastMessage;
    }

    /**
     * Inserts an older page above the existing messages. A header must already sit at index 0, as
     * loadAll leaves it; on an empty list remove(0) throws and nothing catches it. The page is
     * reversed in place as in loadAll. Example: existing [H, m5, m6] and page [m4, m3] become [H,
     * m3, m4, m5, m6], notified as two items inserted from position 1. The header is swapped for a
     * new object at the same position with no notify, and the header row binds nothing.
     */
    public void push(List<GroupMessage> messages) {
        // REMOVE HEADER
        this.messages.remove(0);

        // SWITCH DATA ORDER
        Collections.reverse(messages);

        // ADD HEADER
        this.messages.add(0, GroupMessage.createHeader());

        // ADD NEW ITEMS
        this.messages.addAll(1, messages);

        // NOTIFY
        notifyItemRangeInserted(1, messages.size());
    }


    /**
     * Chooses a layout from the item's type, its sender, and the senders of the items directly
     * above (prev) and below (next). prev is null only at position 0 and next only at the last
     * position. A neighbor can be the header or the typing row, whose getIdUser is compared like
     * any other. Every branch of each case returns, so no case falls into the next.
     */
    @Override
    public int getItemViewType(int position) {
        GroupMessage message = this.messages.get(position);
        GroupMessage nextMessage = null;
        GroupMessage prevMessage = null;

        if (position > 0) {
            prevMessage = this.messages.get(position - 1);
        }

        if (position + 1 < this.messages.size()) {
            nextMessage = this.messages.get(position + 1);
        }

        switch (message.getMessageType()) {
            // HEADER ES INICIAL
            case HEADER:
                return INDEX_HEADER;

            case MESSAGE:
                // Own text runs: MIDDLE needs prev and next from the same user, LAST needs prev
                // from the same user and next missing or from someone else, and everything else is
                // FIRST. For own rows a, b, c followed by a member row, with a row from another
                // sender above a: a is FIRST, b is MIDDLE, c is LAST.
                if(message.getIdUser() == this.currentUserId) {

                    // MSG1, MSG1, MSG4
                    if(nextMessage != null && prevMessage != null && nextMessage.getIdUser() == prevMessage.getIdUser() && nextMessage.getIdUser() == message.getIdUser()) {
                        return INDEX_USER_MSG_TEXT_MIDDLE;
                    }

                    // MSG1, MSG1, MSG3
                    if(prevMessage != null && message.getIdUser() == prevMessage.getIdUser() && (nextMessage == null || nextMessage.getIdUser() != message.getIdUser())) {
                        return INDEX_USER_MSG_TEXT_LAST;
                    }

                    return INDEX_USER_MSG_TEXT_FIRST;

                }else {
                    // MSG2, MSG3, MSG4

                    // MSG2, MSG3, MSG3
                    if(nextMessage != null && nextMessage.getIdUser() != message.getIdUser()) {

                        // MSG2, MSG3, MSG3
                        if(prevMessage != null && prevMessage.getIdUser() == message.getIdUser()) {
                            // Member text: next from another sender closes a run, giving TEXT_LAST
                            // when prev is the same sender and HEADER_LAST for a one-row run.
                            // Otherwise HEADER_MIDDLE continues a run and HEADER_FIRST opens one.
                            // Example, member rows x, y then an own row: x is HEADER_FIRST, y is
                            // TEXT_LAST. A member row at the very bottom never gets a closing
                            // code, because next == null takes the second branch.
                            return INDEX_MEMBER_MSG_TEXT_LAST;
                        }else {

                            // MSG2
                            return INDEX_MEMBER_MSG_TEXT_HEADER_LAST;
                        }

                    }else {

                        if(prevMessage != null && prevMessage.getIdUser() == message.getIdUser()) {
                            return INDEX_MEMBER_MSG_TEXT_HEADER_MIDDLE;
                        }else {
                            return INDEX_MEMBER_MSG_TEXT_HEADER_FIRST;
                        }

                    }
                }

            // Same neighbor rules as MESSAGE, mapped to the reply codes so the holder also fills
            // the quote block.
            case REPLAY_MESSAGE:
                if(message.getIdUser() == this.currentUserId) {
                    // MSG1, MSG1, MSG4
                    if(nextMessage != null && prevMessage != null && nextMessage.getIdUser() == prevMessage.getIdUser() && nextMessage.getIdUser() == message.getIdUser()) {
                        return INDEX_USER_MSG_REPLAY_MIDDLE;
                    }

                    // MSG1, MSG1, MSG3
                    if(prevMessage != null && message.getIdUser() == prevMessage.getIdUser() && (nextMessage == null || nextMessage.getIdUser() != message.getIdUser())) {
                        return INDEX_USER_MSG_REPLAY_LAST;
                    }

                    return INDEX_USER_MSG_REPLAY_FIRST;

                }else {
                    // MSG2, MSG3, MSG4

                    // MSG2, MSG3, MSG3
                    if(nextMessage != null && nextMessage.getIdUser() != message.getIdUser()) {

                        // MSG2, MSG3, MSG3
                        if(prevMessage != null && prevMessage.getIdUser() == message.getIdUser()) {
                            return INDEX_MEMBER_MSG_TEXT_REPLAY_LAST;
                        }else {

                            // MSG2
                            return INDEX_MEMBER_MSG_TEXT_REPLAY_HEADER_LAST;
                        }

                    }else {

                        if(prevMessage != null && prevMessage.getIdUser() == message.getIdUser()) {
                            return INDEX_MEMBER_MSG_TEXT_REPLAY_HEADER_MIDDLE;
                        }else {
                            return INDEX_MEMBER_MSG_TEXT_REPLAY_HEADER_FIRST;
                        }

                    }
                }

            case LINK:
                // Words are counted by splitting on single spaces: a bare link gives 1, a link
                // plus one word gives 2 and counts as mixed. split drops trailing empty strings,
                // but two spaces in a row add an empty word, so a, two spaces, b gives 3.
                int countWords = message.getTextMessage().split(" ").length;
                boolean isMixMessage = countWords >= 2;

                // The preview test passes when at least one of link image and favicon is
                // non-empty. TextUtils.isEmpty is true for null and for an empty string, so an
                // empty image with a null favicon fails and the row falls back to the text codes,
                // while a null image with a non-empty favicon passes.
                if (message.getIdUser() == this.currentUserId) {
                    // IS CURRENT USER

                    if ((message.getLinkImage() != null || message.getLinkFavicon() != null) &&
                            !(TextUtils.isEmpty(message.getLinkImage()) && TextUtils.isEmpty(message.getLinkFavicon())))
                    {
                        // HAS LINK WITH IMAGE
                        return isMixMessage ? INDEX_USER_MSG_LINKTEXT_PREVIEW_USER : INDEX_USER_MSG_LINK_PREVIEW;
                    }

                    // NO HAS LINK... IS NORMAL TEXT MESSAGE

                    // MSG1, MSG1, MSG4
                    if (nextMessage != null && prevMessage != null && nextMessage.getIdUser() == prevMessage.getIdUser() && nextMessage.getIdUser() == message.getIdUser()) {
                        // Without a preview, own link rows use the plain text codes and neighbor
                        // rules, so they join text runs and are bound by UserMessageViewHolder.
                        return INDEX_USER_MSG_TEXT_MIDDLE;
                    }

                    // MSG1, MSG1, MSG3
                    if (prevMessage != null && message.getIdUser() == prevMessage.getIdUser() && (nextMessage == null || nextMessage.getIdUser() != message.getIdUser())) {
                        return INDEX_USER_MSG_TEXT_LAST;
                    }

                    return INDEX_USER_MSG_TEXT_FIRST;

                } else {
                    // IS OTHER MEMBER

                    if ((message.getLinkImage() != null || message.getLinkFavicon() != null) &&
                            !(TextUtils.isEmpty(message.getLinkImage()) && TextUtils.isEmpty(message.getLinkFavicon())))
                    {
                        // HAS LINK

                        if (nextMessage != null && nextMessage.getIdUser() != message.getIdUser()) {

                            // Member previews use only three shapes: when prev is missing or
                            // another sender, the header variant is chosen, its LAST form when
                            // next is from someone else; when prev is the same sender, MIDDLE is
                            // chosen either way. isMixMessage then picks the LINKTEXT code, whose
                            // layout also shows the text.
                            if (prevMessage == null || prevMessage.getIdUser() != message.getIdUser()) {
                                return isMixMessage ? INDEX_MEMBER_MSG_LINKTEXT_PREVIEW_LAST : INDEX_MEMBER_MSG_LINK_PREVIEW_LAST;
                            }else {
                                if (!isMixMessage) return INDEX_MEMBER_MSG_LINK_PREVIEW_MIDDLE;
                                return INDEX_MEMBER_MSG_LINKTEXT_PREVIEW_MIDDLE;
                            }

                        }else {

                            if (prevMessage == null || prevMessage.getIdUser() != message.getIdUser()) {
                                return isMixMessage ? INDEX_MEMBER_MSG_LINKTEXT_PREVIEW_MEMBER : INDEX_MEMBER_MSG_LINK_PREVIEW;
                            }else {
                                if (!isMixMessage) return INDEX_MEMBER_MSG_LINK_PREVIEW_MIDDLE;
                                return INDEX_MEMBER_MSG_LINKTEXT_PREVIEW_MIDDLE;
                            }

                        }
                    }

                    // NO HAS LINK... IS NORMAL TEXT MESSAGE

                    // MSG2, MSG3, MSG4
                    // MSG2, MSG3, MSG3
                    if (nextMessage != null && nextMessage.getIdUser() != message.getIdUser()) {

                        // MSG2, MSG3, MSG3
                        if (prevMessage != null && prevMessage.getIdUser() == message.getIdUser()) {
                            // Member link rows without a preview repeat the member MESSAGE rules
                            // step for step, so they share the member text holders and layouts.
                            return INDEX_MEMBER_MSG_TEXT_LAST;
                        }

                        // MSG2
                        return INDEX_MEMBER_MSG_TEXT_HEADER_LAST;
                    }

                    // MSG2, MSG3, MSG3
                    // MSG2, MSG2, MSG3
                    if (prevMessage != null && prevMessage.getIdUser() == message.getIdUser()) {
                        return INDEX_MEMBER_MSG_TEXT_HEADER_MIDDLE;
                    }

                    // MSG2, MSG3, MSG3
                    return INDEX_MEMBER_MSG_TEXT_HEADER_FIRST;
                }

            // Own photos look only at next: MARGIN when the next row is another sender's, PHOTO
            // otherwise, including the bottom row. Member photos use the same four-way split as
            // member text.
            case PHOTO:
                if(message.getIdUser() == this.currentUserId) {

                    if (nextMessage != null && nextMessage.getIdUser() != message.getIdUser()) {
                        return INDEX_USER_MSG_PHOTO_MARGIN;
                    }
                    return INDEX_USER_MSG_PHOTO;
                }else {

                    if(nextMessage != null && nextMessage.getIdUser() != message.getIdUser()) {

                        if (prevMessage != null && prevMessage.getIdUser() == message.getIdUser()) {
                            return INDEX_MEMBER_MSG_PHOTO_LAST;
                        }
                        return INDEX_MEMBER_MSG_PHOTO_HEADER_LAST;
                    }else {

                        if(prevMessage != null && prevMessage.getIdUser() == message.getIdUser()) {
                            return INDEX_MEMBER_MSG_PHOTO_MIDDLE;
                        }

                        return INDEX_MEMBER_MSG_PHOTO_HEADER_FIRST;
                    }
                }

            // Own replied photos get REPLAY_PHOTO when the next row is from another sender and
            // REPLAY_PHOTO_MARGIN otherwise, the reverse pairing of the PHOTO case.
            case REPLAY_PHOTO:
                if(message.getIdUser() == this.currentUserId) {

                    if (nextMessage != null && nextMessage.getIdUser() != message.getIdUser()) {
                        return INDEX_USER_MSG_REPLAY_PHOTO;
                    }
                    return INDEX_USER_MSG_REPLAY_PHOTO_MARGIN;
                }else {

                    if(nextMessage != null && nextMessage.getIdUser() != message.getIdUser()) {

                        if (prevMessage != null && prevMessage.getIdUser() == message.getIdUser()) {
                            return INDEX_MEMBER_MSG_PHOTO_REPLAY_LAST;
                        }
                        return INDEX_MEMBER_MSG_PHOTO_REPLAY_HEADER_LAST;
                    }else {

                        if(prevMessage != null && prevMessage.getIdUser() == message.getIdUser()) {
                            return INDEX_MEMBER_MSG_PHOTO_REPLAY_MIDDLE;
                        }

                        return INDEX_MEMBER_MSG_PHOTO_REPLAY_HEADER_FIRST;
                    }
                }
            // Replied links skip the preview test and reuse the reply text codes, so they are
            // drawn by the reply text holders, whose layouts have no preview card.
            case REPLAY_LINK:
                if (message.getIdUser() == this.currentUserId) {
                    // MSG1, MSG1, MSG4
                    if(nextMessage != null && prevMessage != null && nextMessage.getIdUser() == prevMessage.getIdUser() && nextMessage.getIdUser() == message.getIdUser()) {
                        return INDEX_USER_MSG_REPLAY_MIDDLE;
                    }

                    // MSG1, MSG1, MSG3
                    if(prevMessage != null && message.getIdUser() == prevMessage.getIdUser() && (nextMessage == null || nextMessage.getIdUser() != message.getIdUser())) {
                        return INDEX_USER_MSG_REPLAY_LAST;
                    }

                    return INDEX_USER_MSG_REPLAY_FIRST;

                }else {
                    // MSG2, MSG3, MSG4

                    // MSG2, MSG3, MSG3
                    if(nextMessage != null && nextMessage.getIdUser() != message.getIdUser()) {

                        // MSG2, MSG3, MSG3
                        if(prevMessage != null && prevMessage.getIdUser() == message.getIdUser()) {
                            return INDEX_MEMBER_MSG_TEXT_REPLAY_LAST;
                        }else {

                            // MSG2
                            return INDEX_MEMBER_MSG_TEXT_REPLAY_HEADER_LAST;
                        }

                    }else {

                        if(prevMessage != null && prevMessage.getIdUser() == message.getIdUser()) {
                            return INDEX_MEMBER_MSG_TEXT_REPLAY_HEADER_MIDDLE;
                        }else {
                            return INDEX_MEMBER_MSG_TEXT_REPLAY_HEADER_FIRST;
                        }

                    }
                }

            // The typing row has its own code, so its holder is only ever reused for a typing row.
            case ISTYPING:
                return INDEX_TYPING;

            // -1 reaches the default case of onCreateViewHolder, which builds a header holder;
            // onBindViewHolder binds nothing into it.
            default:
                return -1;
        }
    }

    /**
     * Maps each code to a holder class and a layout. Several codes share a holder class with
     * different layouts; for example, the three own text codes all build UserMessageViewHolder.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        switch (viewType) {
            case INDEX_HEADER:
                return new HeaderViewHolder(Utils.getView(parent, R.layout.item_room_chat_header));

            case INDEX_USER_MSG_TEXT_FIRST:
                return new UserMessageViewHolder(Utils.getView(parent, R.layout.item_room_chat_user_msg_first));

            case INDEX_USER_MSG_TEXT_MIDDLE:
                return new UserMessageViewHolder(Utils.getView(parent, R.layout.item_room_chat_user_msg_middle));

            case INDEX_USER_MSG_TEXT_LAST:
                return new UserMessageViewHolder(Utils.getView(parent, R.layout.item_room_chat_user_msg_last));

            case INDEX_USER_MSG_REPLAY_FIRST:
                return new UserMessageReplayViewHolder(Utils.getView(parent, R.layout.item_room_chat_user_msg_replay_first));

            case INDEX_USER_MSG_REPLAY_MIDDLE:
                return new UserMessageReplayViewHolder(Utils.getView(parent, R.layout.item_room_chat_user_msg_replay_middle));

            case INDEX_USER_MSG_REPLAY_LAST:
                return new UserMessageReplayViewHolder(Utils.getView(parent, R.layout.item_room_chat_user_msg_replay_last));

            case INDEX_USER_MSG_LINK_PREVIEW:
                return new UserLinkPreviewViewHolder(Utils.getView(parent, R.layout.item_room_chat_user_link));

            case INDEX_USER_MSG_LINKTEXT_PREVIEW_USER:
                return new UserLinkPreviewViewHolder(Utils.getView(parent, R.layout.item_room_chat_user_linkmsg));

            case INDEX_USER_MSG_PHOTO:

                // Both own photo codes build UserMediaViewHolder and differ only in the layout
                // inflated.
                return new UserMediaViewHolder(Utils.getView(parent, R.layout.item_room_chat_user_emoji_first));

            case INDEX_USER_MSG_PHOTO_MARGIN:

                return new UserMediaViewHolder(Utils.getView(parent, R.layout.item_room_chat_user_emoji_last));

            case INDEX_USER_MSG_REPLAY_PHOTO:

                return new UserMediaReplayViewHolder(Utils.getView(parent, R.layout.item_room_chat_user_emoji_replay_first));

            case INDEX_USER_MSG_REPLAY_PHOTO_MARGIN:

                return new UserMediaReplayViewHolder(Utils.getView(parent, R.layout.item_room_chat_user_emoji_replay_last));

            case INDEX_MEMBER_MSG_TEXT_HEADER_FIRST:
                return new MemberMessageViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_msg_header_first));

            // Continuation rows, TEXT_LAST and HEADER_MIDDLE, get MemberMessageMiddleViewHolder,
            // which has no name or avatar to fill.
            case INDEX_MEMBER_MSG_TEXT_LAST:
                return new MemberMessageMiddleViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_msg_middle_last));

            case INDEX_MEMBER_MSG_TEXT_HEADER_LAST:
                return new MemberMessageViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_msg_header_last));

            case INDEX_MEMBER_MSG_TEXT_HEADER_MIDDLE:
                return new MemberMessageMiddleViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_msg_middle_first));

            case INDEX_MEMBER_MSG_TEXT_REPLAY_HEADER_FIRST:
                return new MemberMessageReplayViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_msg_replay_header_first));

            case INDEX_MEMBER_MSG_TEXT_REPLAY_LAST:
                return new MemberMessageReplayMiddleViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_msg_replay_middle_last));

            case INDEX_MEMBER_MSG_TEXT_REPLAY_HEADER_LAST:
                return new MemberMessageReplayViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_msg_replay_header_last));

            case INDEX_MEMBER_MSG_TEXT_REPLAY_HEADER_MIDDLE:
                return new MemberMessageReplayMiddleViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_msg_replay_middle_first));

            case INDEX_MEMBER_MSG_PHOTO_HEADER_FIRST:
                return new MemberMediaViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_emoji_header_first));

            case INDEX_MEMBER_MSG_PHOTO_LAST:
                return new MemberMediaMiddleViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_emoji_middle_last));

            case INDEX_MEMBER_MSG_PHOTO_HEADER_LAST:
                return new MemberMediaViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_emoji_header_last));

            case INDEX_MEMBER_MSG_PHOTO_MIDDLE:
                return new MemberMediaMiddleViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_emoji_middle_first));

            case INDEX_MEMBER_MSG_PHOTO_REPLAY_HEADER_FIRST:
                return new MemberMediaReplayViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_emoji_replay_header_first));

            case INDEX_MEMBER_MSG_PHOTO_REPLAY_LAST:
                return new MemberMediaReplayMiddleViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_emoji_replay_middle_last));

            case INDEX_MEMBER_MSG_PHOTO_REPLAY_HEADER_LAST:
                return new MemberMediaReplayViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_emoji_replay_header_last));

            case INDEX_MEMBER_MSG_PHOTO_REPLAY_MIDDLE:
                return new MemberMediaReplayMiddleViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_emoji_replay_middle_first));

            case INDEX_MEMBER_MSG_LINK_PREVIEW:
                return new MemberLinkPreviewViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_link_header_first));

            case INDEX_MEMBER_MSG_LINK_PREVIEW_LAST:
                return new MemberLinkPreviewViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_link_header_last));

            case INDEX_MEMBER_MSG_LINK_PREVIEW_MIDDLE:
                return new MemberLinkPreviewMiddleViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_link_middle_first));

            case INDEX_MEMBER_MSG_LINKTEXT_PREVIEW_MEMBER:
                return new MemberLinkPreviewViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_linkmsg_header_first));

            case INDEX_MEMBER_MSG_LINKTEXT_PREVIEW_LAST:
                return new MemberLinkPreviewViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_linkmsg_header_last));

            case INDEX_MEMBER_MSG_LINKTEXT_PREVIEW_MIDDLE:
                return new MemberLinkPreviewMiddleViewHolder(Utils.getView(parent, R.layout.item_room_chat_member_linkmsg_middle_first));

            case INDEX_TYPING:
                return new MemberIsTypingViewHolder(Utils.getView(parent, R.layout.view_room_chat_istyping));

            default:
                return new HeaderViewHolder(Utils.getView(parent, R.layout.item_room_chat_header));
        }
    }

    /**
     * Dispatches by holder class rather than by view type; each instanceof branch passes the
     * message at this position to that holder's bind. HeaderViewHolder matches no branch and stays
     * as inflated, and the typing holder's bind takes no message because it reads typingMembers. A
     * new holder class needs its own branch here, or its rows stay unbound.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserMessageViewHolder) {

            UserMessageViewHolder viewHolder = (UserMessageViewHolder) holder;
            viewHolder.bind(this.messages.get(position));

        } else if (holder instanceof MemberMessageViewHolder) {

            MemberMessageViewHolder viewHolder = (MemberMessageViewHolder) holder;
            viewHolder.bind(this.messages.get(position));

        } else if (holder instanceof MemberMessageMiddleViewHolder) {

            MemberMessageMiddleViewHolder viewHolder = (MemberMessageMiddleViewHolder) holder;
            viewHolder.bind(this.messages.get(position));

        } else if (holder instanceof UserMediaViewHolder) {

            UserMediaViewHolder viewHolder = (UserMediaViewHolder) holder;
            viewHolder.bind(this.messages.get(position));

        } else if (holder instanceof MemberMediaViewHolder) {

            MemberMediaViewHolder viewHolder = (MemberMediaViewHolder) holder;
            viewHolder.bind(this.messages.get(position));

        } else if (holder instanceof MemberMediaMiddleViewHolder) {

            MemberMediaMiddleViewHolder viewHolder = (MemberMediaMiddleViewHolder) holder;
            viewHolder.bind(this.messages.get(position));

        } else if (holder instanceof MemberIsTypingViewHolder) {
            MemberIsTypingViewHolder viewHolder = (MemberIsTypingViewHolder) holder;
            viewHolder.bind();

        } else if (holder instanceof UserLinkPreviewViewHolder) {
            UserLinkPreviewViewHolder viewHolder = (UserLinkPreviewViewHolder) holder;
            viewHolder.bind(this.messages.get(position));

        } else if (holder instanceof MemberLinkPreviewViewHolder) {
            MemberLinkPreviewViewHolder viewHolder = (MemberLinkPreviewViewHolder) holder;
            viewHolder.bind(this.messages.get(position));

        } else if (holder instanceof MemberLinkPreviewMiddleViewHolder) {
            MemberLinkPreviewMiddleViewHolder viewHolder = (MemberLinkPreviewMiddleViewHolder) holder;
            viewHolder.bind(this.messages.get(position));
        } else if (holder instanceof MemberMessageReplayViewHolder) {
            MemberMessageReplayViewHolder viewHolder = (MemberMessageReplayViewHolder) holder;
            viewHolder.bind(this.messages.get(position));
        } else if (holder instanceof MemberMessageReplayMiddleViewHolder) {
            MemberMessageReplayMiddleViewHolder viewHolder = (MemberMessageReplayMiddleViewHolder) holder;
            viewHolder.bind(this.messages.get(position));

        } else if (holder instanceof UserMessageReplayViewHolder) {
            UserMessageReplayViewHolder viewHolder = (UserMessageReplayViewHolder) holder;
            viewHolder.bind(this.messages.get(position));

        } else if (holder instanceof MemberMediaReplayViewHolder) {

            MemberMediaReplayViewHolder viewHolder = (MemberMediaReplayViewHolder) holder;
            viewHolder.bind(this.messages.get(position));

        } else if (holder instanceof MemberMediaReplayMiddleViewHolder) {

            MemberMediaReplayMiddleViewHolder viewHolder = (MemberMediaReplayMiddleViewHolder) holder;
            viewHolder.bind(this.messages.get(position));

        } else if (holder instanceof UserMediaReplayViewHolder) {

            UserMediaReplayViewHolder viewHolder = (UserMediaReplayViewHolder) holder;
            viewHolder.bind(this.messages.get(position));
        }


    }

    /**
     * Counts every element, including the header and a typing row when present.
     */
    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    /**
     * size - 1 > 0 requires at least two items, so an item at index 0 is never reported as the
     * typing row.
     */
    public boolean isTypingShowing() {
        return this.messages.size() - 1 > 0 && this.messages.get(this.messages.size() - 1).getMessageType().equals(MessageType.ISTYPING);
    }

    /**
     * Keeps only typers within MAX_TYPING_WAIT_S by DateUtils.getTimePassed and with a non-null
     * user. If none remain, any typing row is removed. Otherwise a new typing row is appended
     * without checking for an existing one; updateIsTyping is the method that replaces a row
     * already shown.
     */
    public void showIsTyping(List<GroupChatTyper> members) {
        typingMembers.clear();
        for(GroupChatTyper it : members) {

            if(DateUtils.getTimePassed(it.getTiming()) <= MAX_TYPING_WAIT_S) {
                if(it.getUser() != null)
                    typingMembers.add(it.getUser());
            }
        }

        if(typingMembers.isEmpty()) {
            removeIsTyping();
        }else {
            this.messages.add(GroupMessage.createIsTypingMessage());
            this.notifyItemInserted(this.messages.size() - 1);

            // canScrollVertically(1) is false when the list already sits at its bottom; only then
            // does it scroll to the new typing row, so a reader looking at older messages keeps
            // their place.
            if (!this.currentRecyclerView.canScrollVertically(1)) {
                this.currentRecyclerView.scrollToPosition(getItemCount() - 1);
            }
        }
    }



    /**
     * Same filtering as showIsTyping, but when typers remain the last element is replaced by a
     * fresh typing item and a change is notified, which rebinds MemberIsTypingViewHolder with the
     * new typingMembers. The last element must be the typing row, since set() replaces whatever is
     * last.
     */
    public void updateIsTyping(List<GroupChatTyper> members) {
        typingMembers.clear();

        for(GroupChatTyper it : members) {
            if(DateUtils.getTimePassed(it.getTiming()) <= MAX_TYPING_WAIT_S) {
                if(it.getUser() != null)
                    typingMembers.add(it.getUser());
            }
        }

        if(typingMembers.isEmpty()) {
            removeIsTyping();
        }else {
            // UPDATE IS TYPING ITEM IN CHAT LIST
            this.messages.set(this.messages.size() - 1, GroupMessage.createIsTypingMessage());
            this.notifyItemChanged(this.messages.size() - 1);
        }
    }

    /**
     * Does nothing unless the last element is a typing row. lastMessage is taken before the
     * removal, while getItemsLastIndex still skips the typing row and so returns the last real
     * message; typingMembers is cleared so it no longer holds the old typers.
     */
    public void removeIsTyping() {
        if(this.messages.size() > 0 && this.messages.get(this.messages.size() - 1).getMessageType().equals(MessageType.ISTYPING)) {
            lastMessage = this.messages.get(getItemsLastIndex());
            typingMembers.clear();
            this.messages.remove(this.messages.size() - 1);
            // the removed typing item was at the old last index
            this.notifyItemRemoved(this.messages.size());
        }
    }

    /**
     * VIEW HOLDERS
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Opens a link only when Utils.getBaseDomain(url) equals one fixed domain; links to any other
     * domain are still shown as links but a tap does nothing.
     */
    private void openUrl(String url) {
        if(Utils.getBaseDomain(url).equals("breaking7.com")) {
            Tools.openLink(this.activity, url, 0);
        }
    }

    /**
     * Returning true tells BetterLinkMovementMethod the click is handled, so the TextView does not
     * also try to open the link itself.
     */
    private boolean onLinkClick(TextView textView, String url) {

        // LINK!!
        openUrl(url);
        return true;
    }

    /**
     * Must run after setText, because linkify marks the web URLs in the text currently in the
     * view. Link taps go through onLinkClick and openUrl, and the long-click listener returns true
     * so a long press on a link is consumed.
     */
    private void showLinks(TextView textViewMessage) {

        textViewMessage.setLinkTextColor(Color.parseColor("#F0FFFF"));
        BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, textViewMessage).
                setOnLinkClickListener((tv, url) -> this.onLinkClick(tv, url)).
                setOnLinkLongClickListener((tv, url) -> true);
    }

    private boolean onRedLinkClick(TextView textView, String url) {

        // LINK!!
        openUrl(url);
        return true;
    }

    /**
     * Same as showLinks with another fixed link color and onRedLinkClick as handler; used for the
     * text of member link-preview rows.
     */
    private void showLinksRed(TextView textViewMessage) {
        textViewMessage.setLinkTextColor(Color.parseColor("#FFE81C1C"));
        BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, textViewMessage).
                setOnLinkClickListener((tv, url) -> this.onRedLinkClick(tv, url)).
                setOnLinkLongClickListener((tv, url) -> true);
    }

    /**
     * Own text row. The time label starts hidden and is toggled by taps, and fontSize is applied
     * once here because it is the same for every message.
     */
    private class UserMessageViewHolder extends RecyclerView.ViewHolder {

        private final View     mainView;
        private final TextView textViewInfo;
        private final TextView textViewMessage;

        public UserMessageViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setLongClickable(true);
            this.mainView = itemView.findViewById(R.id.mainView);
            this.textViewInfo = itemView.findViewById(R.id.textViewInfo);
            this.textViewMessage = itemView.findViewById(R.id.textViewMessage);

            // CONFIGURE
            ViewUtils.hideView(this.textViewInfo);
            this.textViewMessage.setTextSize(Dimension.SP, fontSize);
        }

        /**
         * Long-press handler; returning true consumes the long press so no other long-click
         * handling runs.
         */
        private boolean showTextMenu(DialogueUserTextMessageMenuFragment dialog, View view) {
                    dialog.show(activity.getSupportFragmentManager(), "DialogueUserTextMessageMenuFragment");
                    return true;
                }


        private void toggleDateOnClick(View view) {
                        this.showDate();
                    }


        private boolean showItemMenu(DialogueUserTextMessageMenuFragment dialog, View view) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueUserTextMessageMenuFragment");
            return true;
        }

        private void toggleDateOnRootClick(View view) {
            this.showDate();
        }

        private void showDate() {
            if (this.textViewInfo.getVisibility() == View.VISIBLE) {
                ViewUtils.hideView(this.textViewInfo);

            } else {
                ViewUtils.showView(this.textViewInfo);
            }

        }

        /**
         * A new menu dialog is created on each bind so it holds the message now shown in this
         * holder; its delete action goes through deleteMessageById and its confirmation. Text and
         * mainView get the same long-press and tap handlers, so the whole bubble responds the same
         * way.
         */
        public void bind(GroupMessage message) {
            this.textViewMessage.setText(message.getTextMessage());
            showLinks(this.textViewMessage);
            // TimeUtils.ago formats the creation time relative to the moment of binding; the label
            // is not refreshed until the row is bound again.
            this.textViewInfo.setText(TimeUtils.ago(message.getCreatedAt(), activity, true));

            DialogueUserTextMessageMenuFragment dialog = DialogueUserTextMessageMenuFragment.newInstance(message);
            dialog.setOnDeleteMessageListener(RoomChatMessagesAdapter.this::deleteMessageById);
            this.textViewMessage.setOnLongClickListener(view -> showTextMenu(dialog, view));
            this.textViewMessage.setOnClickListener(v -> toggleDateOnClick(v));
            this.mainView.setOnLongClickListener(view -> showItemMenu(dialog, view));
            this.mainView.setOnClickListener(v -> toggleDateOnRootClick(v));
        }
    }

    /**
     * Own reply row: the same text, menu and time handling as UserMessageViewHolder, plus the
     * quote block.
     */
    private class UserMessageReplayViewHolder extends RecyclerView.ViewHolder {

        private final View     mainView;
        private final TextView textViewInfo;
        private final TextView textViewMessage;

        public UserMessageReplayViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setLongClickable(true);
            this.mainView = itemView.findViewById(R.id.mainView);
            this.textViewInfo = itemView.findViewById(R.id.textViewInfo);
            this.textViewMessage = itemView.findViewById(R.id.textViewMessage);

            // CONFIGURE
            ViewUtils.hideView(this.textViewInfo);
            this.textViewMessage.setTextSize(Dimension.SP, fontSize);
        }

        private boolean showTextMenu(DialogueUserTextMessageMenuFragment dialog, View view) {
                    dialog.show(activity.getSupportFragmentManager(), "DialogueUserTextMessageMenuFragment");
                    return true;
                }


        private void toggleDateOnClick(View view) {
                        this.showDate();
                    }


        private boolean showItemMenu(DialogueUserTextMessageMenuFragment dialog, View view) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueUserTextMessageMenuFragment");
            return true;
        }

        private void toggleDateOnRootClick(View view) {
            this.showDate();
        }

        private void showDate() {
            if (this.textViewInfo.getVisibility() == View.VISIBLE) {
                ViewUtils.hideView(this.textViewInfo);

            } else {
                ViewUtils.showView(this.textViewInfo);
            }

        }

        public void bind(GroupMessage message) {
            this.textViewMessage.setText(message.getTextMessage());
            showLinks(this.textViewMessage);
            this.textViewInfo.setText(TimeUtils.ago(message.getCreatedAt(), activity, true));

            DialogueUserTextMessageMenuFragment dialog = DialogueUserTextMessageMenuFragment.newInstance(message);
            dialog.setOnDeleteMessageListener(RoomChatMessagesAdapter.this::deleteMessageById);
            this.textViewMessage.setOnLongClickListener(view -> showTextMenu(dialog, view));
            this.textViewMessage.setOnClickListener(v -> toggleDateOnClick(v));
            this.mainView.setOnLongClickListener(view -> showItemMenu(dialog, view));
            this.mainView.setOnClickListener(v -> toggleDateOnRootClick(v));

            // With no replay the quote block is not touched and keeps what the layout or an
            // earlier bind set.
            if(message.getReplay() != null) {
                showReplayedToMessage(message.getReplay(), this.itemView);
            }
        }
    }

    /**
     * Own replied photo: loads getMediaMessage into the image with Glide, long press on the image
     * or anywhere on the row opens the media menu, tap on the image toggles the time label.
     */
    private class UserMediaReplayViewHolder extends RecyclerView.ViewHolder {

        private final Context   context;
        private final ImageView imageView;
        private final TextView  textViewInfo;

        public UserMediaReplayViewHolder(@NonNull View itemView) {
            super(itemView);

            this.context = itemView.getContext();
            this.imageView = itemView.findViewById(R.id.imageView);
            this.textViewInfo = itemView.findViewById(R.id.textViewInfo);
            ViewUtils.hideView(this.textViewInfo);
        }

        private boolean showMediaMenu(DialogueUserMediaMessageMenuFragment dialog, View view) {
                    dialog.show(activity.getSupportFragmentManager(), "DialogueUserMediaMessageMenuFragment");
                    return true;
                }

        private boolean showMediaItemMenu(DialogueUserMediaMessageMenuFragment dialog, View view) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueUserMediaMessageMenuFragment");
            return true;
        }

        private void toggleDate(View view) {
            this.showDate();
        }

        private void showDate() {
            if (this.textViewInfo.getVisibility() == View.VISIBLE) {
                ViewUtils.hideView(this.textViewInfo);

            } else {
                ViewUtils.showView(this.textViewInfo);
            }

        }

        public void bind(GroupMessage message) {
            DialogueUserMediaMessageMenuFragment dialog = DialogueUserMediaMessageMenuFragment.newInstance(message);
            dialog.setOnDeleteMessageListener(RoomChatMessagesAdapter.this::deleteMessageById);
            this.imageView.setOnLongClickListener(view -> showMediaMenu(dialog, view));
            this.itemView.setOnLongClickListener(view -> showMediaItemMenu(dialog, view));

            this.textViewInfo.setText(TimeUtils.ago(message.getCreatedAt(), activity, true));
            this.imageView.setOnClickListener(v -> toggleDate(v));

            // Glide reports load failures itself; this try only catches exceptions thrown while
            // the request is started, such as Glide.with rejecting a destroyed activity context.
            try {
                Glide.with(this.context)
                        .load(message.getMediaMessage())
                        .into(this.imageView);

            }catch (Exception ignored) {}

            if(message.getReplay() != null) {
                showReplayedToMessage(message.getReplay(), this.itemView);
            }
        }
    }

    /**
     * Own photo row, the same as UserMediaReplayViewHolder without the quote block; a failed
     * request start is printed instead of ignored.
     */
    private class UserMediaViewHolder extends RecyclerView.ViewHolder {

        private final Context   context;
        private final ImageView imageView;
        private final TextView  textViewInfo;

        public UserMediaViewHolder(@NonNull View itemView) {
            super(itemView);

            this.context = itemView.getContext();
            this.imageView = itemView.findViewById(R.id.imageView);
            this.textViewInfo = itemView.findViewById(R.id.textViewInfo);
            ViewUtils.hideView(this.textViewInfo);
        }

        private boolean showMediaMenu(DialogueUserMediaMessageMenuFragment dialog, View view) {
                    dialog.show(activity.getSupportFragmentManager(), "DialogueUserMediaMessageMenuFragment");
                    return true;
                }

        private boolean showMediaItemMenu(DialogueUserMediaMessageMenuFragment dialog, View view) {
                    dialog.show(activity.getSupportFragmentManager(), "DialogueUserMediaMessageMenuFragment");
                    return true;
                }


        private void toggleDate(View view) {
            this.showDate();
        }

        private void showDate() {
            if (this.textViewInfo.getVisibility() == View.VISIBLE) {
                ViewUtils.hideView(this.textViewInfo);

            } else {
                ViewUtils.showView(this.textViewInfo);
            }

        }

        public void bind(GroupMessage message) {
            DialogueUserMediaMessageMenuFragment dialog = DialogueUserMediaMessageMenuFragment.newInstance(message);
            dialog.setOnDeleteMessageListener(RoomChatMessagesAdapter.this::deleteMessageById);
            this.imageView.setOnLongClickListener(view -> showMediaMenu(dialog, view));
            this.itemView.setOnLongClickListener(view -> showMediaItemMenu(dialog, view));

            this.textViewInfo.setText(TimeUtils.ago(message.getCreatedAt(), activity, true));
            this.imageView.setOnClickListener(v -> toggleDate(v));

            try {
                Glide.with(this.context)
                        .load(message.getMediaMessage())
                        .into(this.imageView);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opening row of a member text run: shows sender name and round avatar next to the text. The
     * menu gets isCurrentUserAdmin, and its reply action forwards the message to
     * OnActionListener.onActionReplay.
     */
    private class MemberMessageViewHolder extends RecyclerView.ViewHolder {

        private final Context   context;
        private final View      mainView;
        private final TextView  textViewOtherUserName;
        private final TextView  textViewInfo;
        private final TextView  textViewMessage;
        private final ImageView imageViewUserImg;


        public MemberMessageViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setLongClickable(true);
            this.context = itemView.getContext();
            this.mainView = itemView.findViewById(R.id.mainView);
            this.textViewOtherUserName = itemView.findViewById(R.id.textViewOtherUserName);
            this.textViewInfo = itemView.findViewById(R.id.textViewInfo);
            this.textViewMessage = itemView.findViewById(R.id.textViewMessage);
            this.imageViewUserImg = itemView.findViewById(R.id.imageViewUserImg);

            // CONFIGURE
            this.textViewMessage.setTextSize(Dimension.SP, fontSize);
        }

        private boolean onLinkClick(TextView textView, String url) {

            // LINK!!
            openUrl(url);
            return true;
        }

        private void replayMessage(GroupMessage message, int messageId) {
            onActionListener.onActionReplay(message);
        }

        private void toggleDate(View view) {
            this.showDate();
        }

        private boolean showTextMenu(DialogueMemberTextMessageMenuFragment dialog, View v) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueMemberTextMessageMenuFragment");
            return true;
        }

        private boolean showItemMenu(DialogueMemberTextMessageMenuFragment dialog, View v) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueMemberTextMessageMenuFragment");
            return true;
        }

        private void onUserImageClick(User user, View view) {
            com.example.hmo.bns.rooms.Utils.onUserImageClick(user, activity);
        }

        private void showDate() {
            if (this.textViewInfo.getVisibility() == View.VISIBLE) {
                ViewUtils.hideView(this.textViewInfo);

            } else {
                ViewUtils.showView(this.textViewInfo);
            }

        }

        /**
         * Member text uses its own fixed link color and this holder's onLinkClick, which, like the
         * adapter's, goes through openUrl and its domain check.
         */
        public void bind(GroupMessage message) {
            User user = message.getUser();
            this.textViewMessage.setText(message.getTextMessage());
            this.textViewMessage.setLinkTextColor(Color.parseColor("#E74C3C"));
            BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, this.textViewMessage).
                    setOnLinkClickListener((tv, url) -> this.onLinkClick(tv, url)).
                    setOnLinkLongClickListener((tv, url) -> true);


            DialogueMemberTextMessageMenuFragment dialog = DialogueMemberTextMessageMenuFragment.newInstance(message, isCurrentUserAdmin);
            dialog.setOnDeleteMessageListener(RoomChatMessagesAdapter.this::deleteMessageById);
            // The dialog passes a message id, but the whole bound message is what gets forwarded.
            dialog.setOnReplayMessageListener(messageId -> replayMessage(message, messageId));

            this.textViewInfo.setText(TimeUtils.ago(message.getCreatedAt(), activity, true));
            this.textViewMessage.setOnClickListener(v -> toggleDate(v));
            this.textViewMessage.setOnLongClickListener(view -> showTextMenu(dialog, view));
            this.mainView.setOnLongClickListener(v -> showItemMenu(dialog, v));

            // Name and avatar are set only when the message carries a user; otherwise those views
            // keep what the layout or an earlier bind left.
            if(user != null) {
                this.textViewOtherUserName.setText(user.getName());
                try {
                    Glide.with(this.context)
                            .load(user.getPhoto())
                            .placeholder(R.drawable.ic_pic_placeholder)
                            .circleCrop()
                            .into(this.imageViewUserImg);

                } catch (Exception e) {
                    // If starting the Glide request throws, the placeholder is set directly
                    // instead.
                    this.imageViewUserImg.setImageResource(R.drawable.ic_pic_placeholder);
                }

                // Tapping the avatar hands this user to rooms.Utils.onUserImageClick.
                this.imageViewUserImg.setOnClickListener(v -> onUserImageClick(user, v));

            }


        }
    }

    /**
     * Continuation row of a member text run: the same text, link, menu and time handling as
     * MemberMessageViewHolder, without name and avatar views.
     */
    private class MemberMessageMiddleViewHolder extends RecyclerView.ViewHolder {

        private final Context   context;
        private final TextView  textViewInfo;
        private final TextView  textViewMessage;
        private final View      mainView;

        public MemberMessageMiddleViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setLongClickable(true);
            this.context = itemView.getContext();
            this.textViewInfo = itemView.findViewById(R.id.textViewInfo);
            this.textViewMessage = itemView.findViewById(R.id.textViewMessage);
            this.mainView = itemView.findViewById(R.id.mainView);

            // CONFIGURE
            this.textViewMessage.setTextSize(Dimension.SP, fontSize);
        }

        private boolean onLinkClick(TextView textView, String url) {

            // LINK!!
            openUrl(url);
            return true;
        }

        private void replayMessage(GroupMessage message, int messageId) {
            onActionListener.onActionReplay(message);
        }

        private void toggleDate(View view) {
            this.showDate();
        }

        private boolean showTextMenu(DialogueMemberTextMessageMenuFragment dialog, View v) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueMemberTextMessageMenuFragment");
            return true;
        }

        private boolean showItemMenu(DialogueMemberTextMessageMenuFragment dialog, View v) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueMemberTextMessageMenuFragment");
            return true;
        }

        private void showDate() {
            if (this.textViewInfo.getVisibility() == View.VISIBLE) {
                ViewUtils.hideView(this.textViewInfo);

            } else {
                ViewUtils.showView(this.textViewInfo);
            }

        }

        public void bind(GroupMessage message) {

            this.textViewMessage.setText(message.getTextMessage());
            this.textViewMessage.setLinkTextColor(Color.parseColor("#E74C3C"));
            BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, this.textViewMessage).
                    setOnLinkClickListener((tv, url) -> this.onLinkClick(tv, url)).
                    setOnLinkLongClickListener((tv, url) -> true);


            DialogueMemberTextMessageMenuFragment dialog = DialogueMemberTextMessageMenuFragment.newInstance(message, isCurrentUserAdmin);
            dialog.setOnDeleteMessageListener(RoomChatMessagesAdapter.this::deleteMessageById);
            dialog.setOnReplayMessageListener(messageId -> replayMessage(message, messageId));

            this.textViewInfo.setText(TimeUtils.ago(message.getCreatedAt(), activity, true));
            this.textViewMessage.setOnClickListener(v -> toggleDate(v));
            this.textViewMessage.setOnLongClickListener(view -> showTextMenu(dialog, view));
            this.mainView.setOnLongClickListener(v -> showItemMenu(dialog, v));

        }
    }

    /**
     * Opening row of a member reply run: MemberMessageViewHolder's handling plus the quote block
     * filled from getReplay().
     */
    private class MemberMessageReplayViewHolder extends RecyclerView.ViewHolder {

        private final Context   context;
        private final View      mainView;
        private final TextView  textViewOtherUserName;
        private final TextView  textViewInfo;
        private final TextView  textViewMessage;
        private final ImageView imageViewUserImg;

        public MemberMessageReplayViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setLongClickable(true);
            this.context = itemView.getContext();
            this.mainView = itemView.findViewById(R.id.mainView);
            this.textViewOtherUserName = itemView.findViewById(R.id.textViewOtherUserName);
            this.textViewInfo = itemView.findViewById(R.id.textViewInfo);
            this.textViewMessage = itemView.findViewById(R.id.textViewMessage);
            this.imageViewUserImg = itemView.findViewById(R.id.imageViewUserImg);

            // CONFIGURE
            this.textViewMessage.setTextSize(Dimension.SP, fontSize);
        }

        private boolean onLinkClick(TextView textView, String url) {

            // LINK!!
            openUrl(url);
            return true;
        }

        private void replayMessage(GroupMessage message, int messageId) {
            onActionListener.onActionReplay(message);
        }

        private void toggleDate(View view) {
            this.showDate();
        }

        private boolean showTextMenu(DialogueMemberTextMessageMenuFragment dialog, View v) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueMemberTextMessageMenuFragment");
            return true;
        }

        private boolean showItemMenu(DialogueMemberTextMessageMenuFragment dialog, View v) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueMemberTextMessageMenuFragment");
            return true;
        }

        private void showDate() {
            if (this.textViewInfo.getVisibility() == View.VISIBLE) {
                ViewUtils.hideView(this.textViewInfo);

            } else {
                ViewUtils.showView(this.textViewInfo);
            }

        }

        public void bind(GroupMessage message) {
            User user = message.getUser();

            this.textViewMessage.setText(message.getTextMessage());
            this.textViewMessage.setLinkTextColor(Color.parseColor("#E74C3C"));
            BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, this.textViewMessage).
                    setOnLinkClickListener((tv, url) -> this.onLinkClick(tv, url)).
                    setOnLinkLongClickListener((tv, url) -> true);


            DialogueMemberTextMessageMenuFragment dialog = DialogueMemberTextMessageMenuFragment.newInstance(message, isCurrentUserAdmin);
            dialog.setOnDeleteMessageListener(RoomChatMessagesAdapter.this::deleteMessageById);
            dialog.setOnReplayMessageListener(messageId -> replayMessage(message, messageId));

            this.textViewInfo.setText(TimeUtils.ago(message.getCreatedAt(), activity, true));
            this.textViewMessage.setOnClickListener(v -> toggleDate(v));
            this.textViewMessage.setOnLongClickListener(view -> showTextMenu(dialog, view));
            this.mainView.setOnLongClickListener(v -> showItemMenu(dialog, v));

            if(user != null) {
                this.textViewOtherUserName.setText(user.getName());
                Glide.with(this.context)
                        .load(user.getPhoto())
                        .placeholder(R.drawable.ic_pic_placeholder)
                        .circleCrop()
                        .into(this.imageViewUserImg);
            }

            if(message.getReplay() != null) {
                showReplayedToMessage(message.getReplay(), this.itemView);
            }
        }
    }

    /**
     * Continuation row of a member reply run: no name or avatar, but the quote block is still
     * filled when a replay is present.
     */
    private class MemberMessageReplayMiddleViewHolder extends RecyclerView.ViewHolder {

        private final Context   context;
        private final TextView  textViewInfo;
        private final TextView  textViewMessage;
        private final View      mainView;

        public MemberMessageReplayMiddleViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setLongClickable(true);
            this.context = itemView.getContext();
            this.textViewInfo = itemView.findViewById(R.id.textViewInfo);
            this.textViewMessage = itemView.findViewById(R.id.textViewMessage);
            this.mainView = itemView.findViewById(R.id.mainView);

            // CONFIGURE
            this.textViewMessage.setTextSize(Dimension.SP, fontSize);
        }

        private boolean onLinkClick(TextView textView, String url) {

            // LINK!!
            openUrl(url);
            return true;
        }

        private void replayMessage(GroupMessage message, int messageId) {
            onActionListener.onActionReplay(message);
        }

        private void toggleDate(View view) {
            this.showDate();
        }

        private boolean showTextMenu(DialogueMemberTextMessageMenuFragment dialog, View v) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueMemberTextMessageMenuFragment");
            return true;
        }

        private boolean showItemMenu(DialogueMemberTextMessageMenuFragment dialog, View v) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueMemberTextMessageMenuFragment");
            return true;
        }

        private void showDate() {
            if (this.textViewInfo.getVisibility() == View.VISIBLE) {
                ViewUtils.hideView(this.textViewInfo);

            } else {
                ViewUtils.showView(this.textViewInfo);
            }

        }

        public void bind(GroupMessage message) {

            this.textViewMessage.setText(message.getTextMessage());
            this.textViewMessage.setLinkTextColor(Color.parseColor("#E74C3C"));
            BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, this.textViewMessage).
                    setOnLinkClickListener((tv, url) -> this.onLinkClick(tv, url)).
                    setOnLinkLongClickListener((tv, url) -> true);


            DialogueMemberTextMessageMenuFragment dialog = DialogueMemberTextMessageMenuFragment.newInstance(message, isCurrentUserAdmin);
            dialog.setOnDeleteMessageListener(RoomChatMessagesAdapter.this::deleteMessageById);
            dialog.setOnReplayMessageListener(messageId -> replayMessage(message, messageId));

            this.textViewInfo.setText(TimeUtils.ago(message.getCreatedAt(), activity, true));
            this.textViewMessage.setOnClickListener(v -> toggleDate(v));
            this.textViewMessage.setOnLongClickListener(view -> showTextMenu(dialog, view));
            this.mainView.setOnLongClickListener(v -> showItemMenu(dialog, v));


            if(message.getReplay() != null) {
                showReplayedToMessage(message.getReplay(), this.itemView);
            }
        }
    }

    /**
     * Opening row of a member photo run: name, round avatar and the photo. Taps anywhere on the
     * row toggle the time label, which this constructor does not hide, unlike the own-photo
     * holders.
     */
    private class MemberMediaViewHolder extends RecyclerView.ViewHolder {

        private final Context   context;
        private final ImageView imageView;
        private final TextView  textViewInfo;
        private final TextView  textViewOtherUserName;
        private final ImageView imageViewUserImg;

        public MemberMediaViewHolder(@NonNull View itemView) {
            super(itemView);

            this.context = itemView.getContext();
            this.imageView = itemView.findViewById(R.id.imageView);
            this.textViewInfo = itemView.findViewById(R.id.textViewInfo);
            this.textViewOtherUserName = itemView.findViewById(R.id.textViewOtherUserName);
            this.imageViewUserImg = itemView.findViewById(R.id.imageViewUserImg);
        }

        private void onUserImageClick(User user, View view) {
            com.example.hmo.bns.rooms.Utils.onUserImageClick(user, activity);
        }

        private void replayMessage(GroupMessage message, int messageId) {
            onActionListener.onActionReplay(message);
        }

        private boolean showMediaMenu(DialogueMemberMediaMessageMenuFragment dialog, View view) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueMemberMediaMessageMenuFragment");
            return true;
        }

        private void toggleDate(View view) {
            this.showDate();
        }

        private void showDate() {
            if (this.textViewInfo.getVisibility() == View.VISIBLE) {
                ViewUtils.hideView(this.textViewInfo);

            } else {
                ViewUtils.showView(this.textViewInfo);
            }

        }

        public void bind(GroupMessage message) {
            User user = message.getUser();

            if(user != null) {
                this.textViewOtherUserName.setText(user.getName());

                try {
                    Glide.with(this.context)
                            .load(user.getPhoto())
                            .placeholder(R.drawable.ic_pic_placeholder)
                            .circleCrop()
                            .into(this.imageViewUserImg);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                this.imageViewUserImg.setOnClickListener(v -> onUserImageClick(user, v));
            }

            try {
                Glide.with(this.context)
                        .load(message.getMediaMessage())
                        .into(this.imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The long-press menu is attached only for admins; for other users bind sets no
            // long-press listener on the image. The reply and middle photo holders attach the menu
            // for everyone and pass isCurrentUserAdmin to the dialog.
            if(isCurrentUserAdmin) {
                DialogueMemberMediaMessageMenuFragment dialog = DialogueMemberMediaMessageMenuFragment.newInstance(message, isCurrentUserAdmin);
                dialog.setOnDeleteMessageListener(RoomChatMessagesAdapter.this::deleteMessageById);
                dialog.setOnReplayMessageListener(messageId -> replayMessage(message, messageId));
                this.imageView.setOnLongClickListener(view -> showMediaMenu(dialog, view));
            }

            this.textViewInfo.setText(TimeUtils.ago(message.getCreatedAt(), activity, true));
            this.itemView.setOnClickListener(v -> toggleDate(v));
        }
    }

    /**
     * Opening row of a member replied-photo run: name, avatar, photo and quote block, with the
     * menu attached for every user.
     */
    private class MemberMediaReplayViewHolder extends RecyclerView.ViewHolder {

        private final Context   context;
        private final ImageView imageView;
        private final TextView  textViewInfo;
        private final TextView  textViewOtherUserName;
        private final ImageView imageViewUserImg;

        public MemberMediaReplayViewHolder(@NonNull View itemView) {
            super(itemView);

            this.context = itemView.getContext();
            this.imageView = itemView.findViewById(R.id.imageView);
            this.textViewInfo = itemView.findViewById(R.id.textViewInfo);
            this.textViewOtherUserName = itemView.findViewById(R.id.textViewOtherUserName);
            this.imageViewUserImg = itemView.findViewById(R.id.imageViewUserImg);
        }

        private void replayMessage(GroupMessage message, int messageId) {
            onActionListener.onActionReplay(message);
        }

        private boolean showMediaMenu(DialogueMemberMediaMessageMenuFragment dialog, View view) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueMemberMediaMessageMenuFragment");
            return true;
        }

        private void toggleDate(View view) {
            this.showDate();
        }

        private void showDate() {
            if (this.textViewInfo.getVisibility() == View.VISIBLE) {
                ViewUtils.hideView(this.textViewInfo);

            } else {
                ViewUtils.showView(this.textViewInfo);
            }

        }

        public void bind(GroupMessage message) {
            User user = message.getUser();

            if(user != null) {
                this.textViewOtherUserName.setText(user.getName());

                try {
                    Glide.with(this.context)
                            .load(user.getPhoto())
                            .placeholder(R.drawable.ic_pic_placeholder)
                            .circleCrop()
                            .into(this.imageViewUserImg);
                } catch (Exception e) {
                }
            }

            try {
                Glide.with(this.context)
                        .load(message.getMediaMessage())
                        .into(this.imageView);

            } catch (Exception e) {
            }

            DialogueMemberMediaMessageMenuFragment dialog = DialogueMemberMediaMessageMenuFragment.newInstance(message, isCurrentUserAdmin);
            dialog.setOnDeleteMessageListener(RoomChatMessagesAdapter.this::deleteMessageById);
            dialog.setOnReplayMessageListener(messageId -> replayMessage(message, messageId));
            this.imageView.setOnLongClickListener(view -> showMediaMenu(dialog, view));


            this.textViewInfo.setText(TimeUtils.ago(message.getCreatedAt(), activity, true));
            this.itemView.setOnClickListener(v -> toggleDate(v));

            if(message.getReplay() != null) {
                showReplayedToMessage(message.getReplay(), this.itemView);
            }
        }
    }

    /**
     * Continuation row of a member photo run: only the photo, the time label and the long-press
     * menu.
     */
    private class MemberMediaMiddleViewHolder extends RecyclerView.ViewHolder {

        private final Context   context;
        private final ImageView imageView;
        private final TextView  textViewInfo;

        public MemberMediaMiddleViewHolder(@NonNull View itemView) {
            super(itemView);

            this.context = itemView.getContext();
            this.imageView = itemView.findViewById(R.id.imageView);
            this.textViewInfo = itemView.findViewById(R.id.textViewInfo);
        }

        private void replayMessage(GroupMessage message, int messageId) {
            onActionListener.onActionReplay(message);
        }

        private boolean showMediaMenu(DialogueMemberMediaMessageMenuFragment dialog, View view) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueMemberMediaMessageMenuFragment");
            return true;
        }

        private void toggleDate(View view) {
            this.showDate();
        }

        private void showDate() {
            if (this.textViewInfo.getVisibility() == View.VISIBLE) {
                ViewUtils.hideView(this.textViewInfo);

            } else {
                ViewUtils.showView(this.textViewInfo);
            }

        }

        public void bind(GroupMessage message) {
            try {
                Glide.with(this.context)
                        .load(message.getMediaMessage())
                        .into(this.imageView);
            } catch (Exception ignored) {

            }

            DialogueMemberMediaMessageMenuFragment dialog = DialogueMemberMediaMessageMenuFragment.newInstance(message, isCurrentUserAdmin);
            dialog.setOnDeleteMessageListener(RoomChatMessagesAdapter.this::deleteMessageById);
            dialog.setOnReplayMessageListener(messageId -> replayMessage(message, messageId));
            this.imageView.setOnLongClickListener(view -> showMediaMenu(dialog, view));
            this.textViewInfo.setText(TimeUtils.ago(message.getCreatedAt(), activity, true));
            this.itemView.setOnClickListener(v -> toggleDate(v));

        }
    }

    /**
     * Continuation row of a member replied-photo run: MemberMediaMiddleViewHolder's handling plus
     * the quote block.
     */
    private class MemberMediaReplayMiddleViewHolder extends RecyclerView.ViewHolder {

        private final Context   context;
        private final ImageView imageView;
        private final TextView  textViewInfo;

        public MemberMediaReplayMiddleViewHolder(@NonNull View itemView) {
            super(itemView);

            this.context = itemView.getContext();
            this.imageView = itemView.findViewById(R.id.imageView);
            this.textViewInfo = itemView.findViewById(R.id.textViewInfo);
        }

        private void replayMessage(GroupMessage message, int messageId) {
            onActionListener.onActionReplay(message);
        }

        private boolean showMediaMenu(DialogueMemberMediaMessageMenuFragment dialog, View view) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueMemberMediaMessageMenuFragment");
            return true;
        }

        private void toggleDate(View view) {
            this.showDate();
        }

        private void showDate() {
            if (this.textViewInfo.getVisibility() == View.VISIBLE) {
                ViewUtils.hideView(this.textViewInfo);

            } else {
                ViewUtils.showView(this.textViewInfo);
            }

        }

        public void bind(GroupMessage message) {
            try {
                Glide.with(this.context)
                        .load(message.getMediaMessage())
                        .into(this.imageView);
            } catch (Exception ignored) {

            }

            DialogueMemberMediaMessageMenuFragment dialog = DialogueMemberMediaMessageMenuFragment.newInstance(message, isCurrentUserAdmin);
            dialog.setOnDeleteMessageListener(RoomChatMessagesAdapter.this::deleteMessageById);
            dialog.setOnReplayMessageListener(messageId -> replayMessage(message, messageId));
            this.imageView.setOnLongClickListener(view -> showMediaMenu(dialog, view));

            this.textViewInfo.setText(TimeUtils.ago(message.getCreatedAt(), activity, true));
            this.itemView.setOnClickListener(v -> toggleDate(v));

            if(message.getReplay() != null) {
                showReplayedToMessage(message.getReplay(), this.itemView);
            }
        }
    }

    /**
     * Member link row with a preview card, sender name and avatar, and optionally the message
     * text. Tapping the row opens the first link in the text; a long press opens the member text
     * menu.
     */
    private class MemberLinkPreviewViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageViewSource;
        private final TextView  textViewTitle;
        private final TextView  textViewDomain;
        private final TextView  textViewMessage;
        private final ImageView imageViewBg;
        private final View      linearLayout;
        private final TextView  textViewOtherUserName;
        private final ImageView imageViewUserImg;
        private final ImageView imageViewPreview;

        public MemberLinkPreviewViewHolder(@NonNull View itemView) {
            super(itemView);

            this.imageViewSource = itemView.findViewById(R.id.imageViewSource);
            this.textViewTitle = itemView.findViewById(R.id.textViewTitle);
            this.textViewDomain = itemView.findViewById(R.id.textViewDomain);
            this.textViewMessage = itemView.findViewById(R.id.textViewMessage);
            this.imageViewBg = itemView.findViewById(R.id.imageViewBg);
            this.linearLayout = itemView.findViewById(R.id.linearLayout);
            this.textViewOtherUserName = itemView.findViewById(R.id.textViewOtherUserName);
            this.imageViewUserImg = itemView.findViewById(R.id.imageViewUserImg);
            this.imageViewPreview = itemView.findViewById(R.id.imageViewPreview);
        }

        private void replayMessage(GroupMessage message, int messageId) {
            onActionListener.onActionReplay(message);
        }

        private boolean showTextMenu(DialogueMemberTextMessageMenuFragment dialog, View v) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueMemberTextMessageMenuFragment");
            return true;
        }

        private void onUserImageClick(User user, View view) {
            com.example.hmo.bns.rooms.Utils.onUserImageClick(user, activity);
        }

        private void openFirstLink(GroupMessage message, View imageView) {
            openUrl(CustomLinkify.getLinks(message.getTextMessage()).get(0));
        }

        private boolean showItemMenu(DialogueMemberTextMessageMenuFragment dialog, View v) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueMemberTextMessageMenuFragment");
            return true;
        }

        public void bind(GroupMessage message) {

            // A null message binds nothing. Everything below is inside one try, so an exception,
            // such as a null text in the word count, stops binding at that point and is only
            // printed.
            if(message != null) {
                try {
                    DialogueMemberTextMessageMenuFragment dialog = DialogueMemberTextMessageMenuFragment.newInstance(message, isCurrentUserAdmin);
                    dialog.setOnDeleteMessageListener(RoomChatMessagesAdapter.this::deleteMessageById);
                    dialog.setOnReplayMessageListener(messageId -> replayMessage(message, messageId));

                    int count = message.getTextMessage().split(" ").length;

                    // The text is shown only for two or more space-separated words, as in
                    // getItemViewType; for a bare link textViewMessage is not set here and gets no
                    // long-press listener.
                    if (count >= 2) {
                        this.textViewMessage.setTextSize(Dimension.SP, fontSize);
                        this.textViewMessage.setText(message.getTextMessage());
                        showLinksRed(this.textViewMessage);
                        this.textViewMessage.setOnLongClickListener(view -> showTextMenu(dialog, view));
                    }

                    // The preview card needs both a link image and a title to be non-null;
                    // otherwise the imageViewBg view is shown in its place. An empty title keeps
                    // the card but hides the title line.
                    if (message.getLinkImage() == null || message.getLinkTitle() == null) {
                        ViewUtils.hideView(this.linearLayout);
                        ViewUtils.showView(this.imageViewBg);

                    } else {
                        ViewUtils.hideView(this.imageViewBg);
                        ViewUtils.showView(this.linearLayout);

                        String title = message.getLinkTitle();
                        if (title.isEmpty()) {
                            ViewUtils.hideView(this.textViewTitle);

                        } else {
                            ViewUtils.showView(this.textViewTitle);
                            this.textViewTitle.setText(title);
                        }

                        this.textViewDomain.setText(message.getLinkDomain());

                        // The large preview image is loaded only when the link's domain equals one
                        // fixed domain; for any other domain it is hidden and the card shows only
                        // title, domain and favicon.
                        if (Objects.equals(message.getLinkDomain(), "breaking7.com")) {
                            ViewUtils.showView(this.imageViewPreview);
                            Glide.with(activity)
                                    .load(message.getLinkImage())
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_link_default)
                                    .into(this.imageViewPreview);
                        } else {
                            ViewUtils.hideView(this.imageViewPreview);
                        }

                        // A non-empty favicon is loaded round with the gray link icon as
                        // placeholder; otherwise that icon is set directly.
                        if (message.getLinkFavicon() != null && !message.getLinkFavicon().isEmpty()) {

                            try {
                                Glide.with(activity)
                                        .load(message.getLinkFavicon())
                                        .circleCrop()
                                        .placeholder(R.drawable.ic_link_gray)
                                        .into(this.imageViewSource);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            this.imageViewSource.setImageResource(R.drawable.ic_link_gray);
                        }
                    }

                    User user = message.getUser();

                    if(user != null) {
                        this.textViewOtherUserName.setText(user.getName());

                        try {
                            Glide.with(this.itemView.getContext())
                                    .load(user.getPhoto())
                                    .placeholder(R.drawable.ic_p)
                                    .error(R.drawable.ic_p)
                                    .circleCrop()
                                    .into(this.imageViewUserImg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        this.imageViewUserImg.setOnClickListener(v -> onUserImageClick(user, v));
                    }

                    // Tapping the row opens the first link CustomLinkify finds in the text,
                    // through openUrl and its domain check.
                    this.itemView.setOnClickListener(v -> openFirstLink(message, v));
                    this.itemView.setOnLongClickListener(v -> showItemMenu(dialog, v));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Continuation variant of the member link row: no name, avatar or imageViewBg, so incomplete
     * card data just hides the card.
     */
    private class MemberLinkPreviewMiddleViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageViewSource;
        private final TextView  textViewTitle;
        private final TextView  textViewDomain;
        private final TextView  textViewMessage;
        private final View      linearLayout;
        private final ImageView imageViewPreview;

        public MemberLinkPreviewMiddleViewHolder(@NonNull View itemView) {
            super(itemView);

            this.imageViewSource = itemView.findViewById(R.id.imageViewSource);
            this.textViewTitle = itemView.findViewById(R.id.textViewTitle);
            this.textViewDomain = itemView.findViewById(R.id.textViewDomain);
            this.linearLayout = itemView.findViewById(R.id.linearLayout);
            this.textViewMessage = itemView.findViewById(R.id.textViewMessage);
            this.imageViewPreview = itemView.findViewById(R.id.imageViewPreview);
        }

        private boolean showTextMenu(DialogueMemberTextMessageMenuFragment dialog, View v) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueMemberTextMessageMenuFragment");
            return true;
        }

        private void openFirstLink(GroupMessage message, View imageView) {
            openUrl(CustomLinkify.getLinks(message.getTextMessage()).get(0));
        }

        private boolean showItemMenu(DialogueMemberTextMessageMenuFragment dialog, View v) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueMemberTextMessageMenuFragment");
            return true;
        }

        public void bind(GroupMessage message) {

            if(message != null) {
                try {
                    DialogueMemberTextMessageMenuFragment dialog = DialogueMemberTextMessageMenuFragment.newInstance(message, isCurrentUserAdmin);
                    dialog.setOnDeleteMessageListener(RoomChatMessagesAdapter.this::deleteMessageById);
                    // Same reply forwarding as the other member holders, written inline.
                    dialog.setOnReplayMessageListener(messageId -> onActionListener.onActionReplay(message));

                    int count = message.getTextMessage().split(" ").length;

                    if (count >= 2) {
                        this.textViewMessage.setTextSize(Dimension.SP, fontSize);
                        this.textViewMessage.setText(message.getTextMessage());
                        showLinksRed(this.textViewMessage);
                        this.textViewMessage.setOnLongClickListener(view -> showTextMenu(dialog, view));
                    }


                    if (message.getLinkImage() == null || message.getLinkTitle() == null) {
                        ViewUtils.hideView(this.linearLayout);

                    } else {
                        ViewUtils.showView(this.linearLayout);

                        String title = message.getLinkTitle();
                        if (title.isEmpty()) {
                            ViewUtils.hideView(this.textViewTitle);

                        } else {
                            ViewUtils.showView(this.textViewTitle);
                            this.textViewTitle.setText(title);
                        }

                        this.textViewDomain.setText(message.getLinkDomain());


                        if (Objects.equals(message.getLinkDomain(), "breaking7.com")) {
                            ViewUtils.showView(this.imageViewPreview);
                            Glide.with(activity)
                                    .load(message.getLinkImage())
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_link_default)
                                    .into(this.imageViewPreview);
                        } else {
                            ViewUtils.hideView(this.imageViewPreview);
                        }

                        if (message.getLinkFavicon() != null && !message.getLinkFavicon().isEmpty()) {
                            try {
                                Glide.with(this.itemView.getContext())
                                        .load(message.getLinkFavicon())
                                        .circleCrop()
                                        .placeholder(R.drawable.ic_link_gray)
                                        .into(this.imageViewSource);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            this.imageViewSource.setImageResource(R.drawable.ic_link_gray);
                        }
                    }

                    this.itemView.setOnClickListener(v -> openFirstLink(message, v));
                    this.itemView.setOnLongClickListener(v -> showItemMenu(dialog, v));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Own link row with a preview card. The card rules match the member rows, but the default
     * source icon differs, the text uses showLinks, and the menu is wired only with the delete
     * listener. Every exception in bind is ignored.
     */
    private class UserLinkPreviewViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageViewSource;
        private final TextView  textViewTitle;
        private final TextView  textViewDomain;
        private final TextView  textViewMessage;
        private final View      imageViewBg;
        private final View      linearLayout;
        private final ImageView imageViewPreview;

        public UserLinkPreviewViewHolder(@NonNull View itemView) {
            super(itemView);

            this.imageViewSource = itemView.findViewById(R.id.imageViewSource);
            this.textViewTitle = itemView.findViewById(R.id.textViewTitle);
            this.textViewDomain = itemView.findViewById(R.id.textViewDomain);
            this.textViewMessage = itemView.findViewById(R.id.textViewMessage);
            this.imageViewBg = itemView.findViewById(R.id.imageViewBg);
            this.linearLayout = itemView.findViewById(R.id.linearLayout);
            this.imageViewPreview = itemView.findViewById(R.id.imageViewPreview);
        }

        private void openFirstLink(GroupMessage message, View imageView) {
            openUrl(CustomLinkify.getLinks(message.getTextMessage()).get(0));
        }

        private boolean showItemMenu(DialogueUserTextMessageMenuFragment dialog, View v) {
            dialog.show(activity.getSupportFragmentManager(), "DialogueUserTextMessageMenuFragment");
            return true;
        }

        public void bind(GroupMessage message) {

            if(message != null) {
                try {
                    int count = message.getTextMessage().split(" ").length;

                    if (count >= 2) {
                        this.textViewMessage.setTextSize(Dimension.SP, fontSize);
                        this.textViewMessage.setText(message.getTextMessage());
                        showLinks(this.textViewMessage);
                    }

                    if (message.getLinkImage() == null || message.getLinkTitle() == null) {
                        ViewUtils.hideView(this.linearLayout);
                        ViewUtils.showView(this.imageViewBg);

                    } else {
                        ViewUtils.hideView(this.imageViewBg);
                        ViewUtils.showView(this.linearLayout);

                        String title = message.getLinkTitle();
                        if (title.isEmpty()) {
                            ViewUtils.hideView(this.textViewTitle);

                        } else {
                            ViewUtils.showView(this.textViewTitle);
                            this.textViewTitle.setText(title);
                        }

                        this.textViewDomain.setText(message.getLinkDomain());


                        if (Objects.equals(message.getLinkDomain(), "breaking7.com")) {
                            ViewUtils.showView(this.imageViewPreview);
                            Glide.with(activity)
                                    .load(message.getLinkImage())
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_link_default)
                                    .into(this.imageViewPreview);
                        } else {
                            ViewUtils.hideView(this.imageViewPreview);
                        }

                        if (message.getLinkFavicon() != null && !message.getLinkFavicon().isEmpty()) {
                            try {
                                Glide.with(activity)
                                        .load(message.getLinkFavicon())
                                        .circleCrop()
                                        .placeholder(R.drawable.ic_link)
                                        .into(this.imageViewSource);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            this.imageViewSource.setImageResource(R.drawable.ic_link);
                        }

                    }

                    DialogueUserTextMessageMenuFragment dialog = DialogueUserTextMessageMenuFragment.newInstance(message);
                    dialog.setOnDeleteMessageListener(RoomChatMessagesAdapter.this::deleteMessageById);


                    this.itemView.setOnClickListener(v -> openFirstLink(message, v));
                    this.itemView.setOnLongClickListener(v -> showItemMenu(dialog, v));

                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Typing row: a horizontal list of typing users backed by MemberTypingAdapter, plus a label
     * naming them.
     */
    private class MemberIsTypingViewHolder extends RecyclerView.ViewHolder {

        private final RecyclerView       rvRoomMembersIsTyping;
        private final TextView           textViewHowsTyping;
        private final MemberTypingAdapter adapter;

        public MemberIsTypingViewHolder(@NonNull View itemView) {
            super(itemView);

            Context context = itemView.getContext();
            this.rvRoomMembersIsTyping = itemView.findViewById(R.id.rvRoomMembersIsTyping);
            this.textViewHowsTyping = itemView.findViewById(R.id.textViewHowsTyping);

            this.rvRoomMembersIsTyping.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            this.adapter = new MemberTypingAdapter();
            this.rvRoomMembersIsTyping.setAdapter(this.adapter);

        }

        /**
         * Reads the adapter's typingMembers, so it shows whatever showIsTyping or updateIsTyping
         * set last. Each name is cut at its first space. One typer uses text_typing1, two use
         * text_typing2, three or more use text_typingAlot with the first name and the count of the
         * others, so four typers give the first name and 3. An empty list leaves the row as it
         * was.
         */
        public void bind() {
            if(!typingMembers.isEmpty()) {


                if(typingMembers.size() == 1) {
                    this.textViewHowsTyping.setText(activity.getString(R.string.text_typing1, typingMembers.get(0).getName().split(" ")[0]));

                }else if(typingMembers.size() == 2) {
                    this.textViewHowsTyping.setText(activity.getString(R.string.text_typing2, typingMembers.get(0).getName().split(" ")[0], typingMembers.get(1).getName().split(" ")[0]));

                }else {
                    // 1 + ...
                    this.textViewHowsTyping.setText(activity.getString(R.string.text_typingAlot, typingMembers.get(0).getName().split(" ")[0], typingMembers.size() - 1));
                }

                // The adapter receives the same typingMembers list object this adapter keeps
                // refilling.
                this.adapter.load(typingMembers);
            }
        }
    }


    /**
     * Callbacks to the host: onActionStart and onActionDone bracket append and createMessage,
     * onActionReplay gets a member message picked for reply in a menu, and onActionScrollTo gets
     * the quoted message when its block is tapped.
     */
    public interface OnActionListener {
        void onActionStart();
        void onActionDone();
        void onActionReplay(GroupMessage message);

        void onActionScrollTo(GroupMessage message);
    }

    /**
     * Must be set before append, createMessage, any menu reply or any quote tap, because those
     * paths call the listener without a null check.
     */
    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    private void scrollToMessage(GroupMessage message, View v) {
        onActionListener.onActionScrollTo(message);
    }

    /**
     * Fills the quote block in a row from the quoted message. The block is first reset to text
     * only, with both images hidden, because holders are reused and an earlier bind may have shown
     * an image. Link quotes add a preview image only for the fixed domain and a non-null image,
     * photo quotes hide the text and load the media into the second image view, and other or null
     * types stay text-only.
     */
    private void showReplayedToMessage(GroupMessage replay, View view) {

        View replayToView = view.findViewById(R.id.viewReplayTo);

        // This shows the whole row view passed in, not only the quote block.
        ViewUtils.showView(view);
        TextView  txtReplayToUser    = view.findViewById(R.id.textViewUserNameReplayTo);
        TextView  txtReplayToMessage = view.findViewById(R.id.textViewMessageReplayTo);
        ImageView imgImageReplayTo   = view.findViewById(R.id.viewReplayImage);
        ImageView imgImageGifReplayTo   = view.findViewById(R.id.viewReplayImageGif);

        // The quoted message must carry a user, because getUser().getName() is called without a
        // check.
        txtReplayToUser.setText(replay.getUser().getName());
        txtReplayToMessage.setText(replay.getTextMessage());

        ViewUtils.hideView(imgImageReplayTo, imgImageGifReplayTo);
        ViewUtils.showView(txtReplayToMessage);

        if (replay.getMessageType() != null) {

            switch (replay.getMessageType()) {
                case LINK:
                case REPLAY_LINK:
                    try {
                        String preview = replay.getLinkImage();
                        String domain = replay.getLinkDomain();
                        if(preview != null && Objects.equals(domain, "breaking7.com")) {
                            ViewUtils.showView(imgImageReplayTo);

                            // LOAD LINK
                            Glide.with(activity)
                                    .load(replay.getLinkImage())
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_link_default)
                                    .into(imgImageReplayTo);

                        }else {
                            ViewUtils.hideView(imgImageReplayTo);
                        }

                    } catch (Exception ignored) {
                    }

                    break;

                case PHOTO:
                case REPLAY_PHOTO:
                    ViewUtils.hideView(txtReplayToMessage, imgImageReplayTo);
                    ViewUtils.showView(imgImageGifReplayTo);
                    try {
                        Glide.with(activity)
                                .load(replay.getMediaMessage())
                                .into(imgImageGifReplayTo);

                    } catch (Exception ignored) {
                    }
                    break;

                default:
                    ViewUtils.hideView(imgImageReplayTo, imgImageGifReplayTo);
                    ViewUtils.showView(txtReplayToMessage);
                    break;
            }

        }

        // Tapping the quote asks the host, through onActionScrollTo, to scroll to the quoted
        // message; finding its position is left to the listener.
        replayToView.setOnClickListener(v -> scrollToMessage(replay, v));



    }
}
