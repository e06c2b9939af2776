/*
 * Loads an existing room into an edit form and sends the edited values back through
 * RoomCreateViewModel. onCreate hides the form behind a progress bar and observes the view model.
 * When topics arrive, the topic dropdown is filled, and only then does TaskGetRoomData fetch the
 * room, because its onPostExecute looks up the room's topic name in that same topics list. The
 * loaded group fills the name, description, photo and mode buttons, plus the currentRoomMode,
 * currentTopicId and defaultRoomPhotoUrl fields that updateRoom later sends. Update progress comes
 * back as State events, which show a progress or error dialog and, on success, open
 * RoomChatActivity.
 */
package com.example.hmo.bns.rooms.presentation.form.update;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.rooms.common.MaterialSpinnerAdapter;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.Event;
import com.example.hmo.bns.rooms.model.Group;
import com.example.hmo.bns.rooms.model.GroupStatus;
import com.example.hmo.bns.rooms.model.State;
import com.example.hmo.bns.rooms.model.Topic;
import com.example.hmo.bns.rooms.presentation.chat.admin.RoomChatActivity;
import com.example.hmo.bns.rooms.presentation.form.DialoguePictureBrowserFragment;
import com.example.hmo.bns.rooms.presentation.form.RoomCreateViewModel;
import com.example.hmo.bns.util.DialogUtils;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

public class RoomUpdateActivity extends MyAppCompatActivity {

    /**
     * This screen's room, read from its intent extra in onCreate.
     */
    private int roomId;

    /**
     * The same key reads this screen's room id and carries the updated room's id to
     * RoomChatActivity.
     */
    public static final String KEY_ROOM_ID = "Room ID";

    private ProgressBar progressBar;

    private SwipeRefreshLayout swipe;

    private Toolbar toolbar;

    private ViewGroup layoutRoomForm;

    private ViewGroup viewPictureBrowser;

    private ViewGroup viewPicturePreview;

    private ImageView imageViewClosePreview;

    private TextInputEditText inputViewRoomName;

    private TextInputEditText inputViewRoomDesc;

    private NestedScrollView nestedScrollView;

    private ImageView imageViewPicturePreview;

    private Button buttonNext;

    private Button buttonPrivateMode;

    private Button buttonPublicMode;

    private Button buttonBrowsePicture;

    private MaterialAutoCompleteTextView inputViewRoomTopic;

    private RoomCreateViewModel viewModel;

    private TextView textViewRoomMode;

    /**
     * Holds whichever progress or error dialog is showing, so the next update state can dismiss
     * it.
     */
    private AlertDialog alertDialogProgress;

    /**
     * Passed to updateGroup; set from the loaded group's status through toInt, and onModeChanged
     * treats 0 as public and any other value as private.
     */
    private int currentRoomMode;

    /**
     * Set from the loaded group, replaced when the user picks a topic, and passed to updateGroup.
     */
    private int currentTopicId;

    /**
     * The room's existing photo URL, which updateGroup receives as the photo to keep; a picture
     * picked in the browser dialog is sent by the view model in its place.
     */
    private String defaultRoomPhotoUrl;

    /**
     * Driven by the view model's mode observable: 0 styles the public button as active and greys
     * the private one, and any other value does the reverse.
     */
    private void onModeChanged(Integer roomMode) {
        if (roomMode == 0) {
            enablePublicMode();
            disableMode(buttonPrivateMode);
        } else {
            enablePrivateMode();
            disableMode(buttonPublicMode);
        }
    }

    /**
     * A null bitmap, as set by onClosePreviewClicked, swaps the preview back to the browse view.
     */
    private void showPicturePreview(Bitmap bitmap) {
        if (bitmap != null) {
            ViewUtils.hideView(viewPictureBrowser);
            ViewUtils.showView(viewPicturePreview);
            Glide.with(this).load(bitmap).circleCrop().into(imageViewPicturePreview);
        } else {
            ViewUtils.hideView(viewPicturePreview);
            ViewUtils.showView(viewPictureBrowser);
        }
    }

    /**
     * The event must carry a string resource id; it gives null when a recreated screen gets the
     * already handled event again. The view scrolls to the top so the name field with the error
     * is visible.
     */
    private void showRoomNameError(Event<Integer> event) {
        Integer errorId = event.getContentIfNotHandled();
        if (errorId == null) return;
        inputViewRoomName.setError(getString(errorId));
        nestedScrollView.scrollTo(0, 0);
    }

    /**
     * Same one-time event handling as the name error, but without scrolling.
     */
    private void showRoomDescError(Event<Integer> event) {
        Integer errorId = event.getContentIfNotHandled();
        if (errorId == null) return;
        inputViewRoomDesc.setError(getString(errorId));
    }

    /**
     * The room fetch starts only once a topics list exists. After a configuration change, LiveData
     * delivers the kept topics again and the room is fetched again.
     */
    private void onTopicsLoaded(List<Topic> topics) {
        showTopics(topics);
        /*
         * load room data
         * */
        load();
    }

    private void onClosePreviewClicked(View view) {
        // Clearing the picture makes the picture observer call showPicturePreview with null.
        viewModel.setBitmapLiveData(null);
    }

    private void onNextClicked(View view) {
        updateRoom();
    }

    /**
     * The swipe indicator stops at once while the fetch continues in the background; the form
     * stays visible and the progress bar is not shown again.
     */
    private void reloadRoom() {
        load();
        swipe.setRefreshing(false);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Updates the view model and styles the buttons directly; the mode observer then applies the
     * same styling.
     */
    private void onPrivateModeClicked(View view) {
        viewModel.setRoomModeLiveData(1);
        enablePrivateMode();
        disableMode(buttonPublicMode);
    }

    private void onPublicModeClicked(View view) {
        viewModel.setRoomModeLiveData(0);
        enablePublicMode();
        disableMode(buttonPrivateMode);
    }

    private void onBrowsePictureClicked(View view) {
        DialoguePictureBrowserFragment pictureBrowserFragment = DialoguePictureBrowserFragment.newInstance();
        pictureBrowserFragment.show(getSupportFragmentManager(), "DialoguePictureBrowser");
    }

    /**
     * position indexes the same topics list the adapter's names were built from, in the same
     * order.
     */
    private void onTopicSelected(List<Topic> topics, AdapterView<?> parent, View view, int position, long id) {
        viewModel.setRoomTopic(topics.get(position));
        currentTopicId = topics.get(position).getTopicId();
    }

    /**
     * Only colors change; the mode label is set by the enable methods.
     */
    private void disableMode(Button button) {
        button.setBackgroundColor(ContextCompat.getColor(this, R.color.color_room_disabled_mode_button));
        button.setTextColor(ContextCompat.getColor(this, R.color.color_room_disabled_mode_text));
    }

    private void enablePrivateMode() {
        buttonPrivateMode.setBackgroundColor(ContextCompat.getColor(this, R.color.color_room_enabled_mode_button));
        buttonPrivateMode.setTextColor(ContextCompat.getColor(this, R.color.color_room_enabled_mode_text));
        textViewRoomMode.setText(R.string.label_room_mode_private);

    }

    private void enablePublicMode() {
        buttonPublicMode.setBackgroundColor(ContextCompat.getColor(this, R.color.color_room_enabled_mode_button));
        buttonPublicMode.setTextColor(ContextCompat.getColor(this, R.color.color_room_enabled_mode_text));
        textViewRoomMode.setText(R.string.label_room_mode_public);
    }

    /**
     * Linear search by id; a missing id falls back to the first topic. For example, with ids [3,
     * 7, 9], id 7 gives 1 and id 5 gives 0.
     */
    private int findTopicPosition(List<Topic> topics, int topicId) {
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).getTopicId() == topicId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Keeps list order so adapter positions match topic indexes.
     */
    private List<String> getTopicsName(List<Topic> topics) {
        List<String> topicsName = new ArrayList<>();
        for (Topic topic : topics) {
            topicsName.add(topic.getTopicName());
        }
        return topicsName;
    }

    /**
     * Uses AsyncTask's default serial executor, so repeated reloads run one after another.
     */
    private void load() {
        new TaskGetRoomData(this).execute(roomId);
    }

    /**
     * The id comes from the view model's created-room LiveData, not from roomId, and nothing
     * happens while it has no value. CLEAR_TOP removes the activities above an existing
     * RoomChatActivity in the task instead of stacking another one.
     */
    private void navigateToRoom() {
        if (viewModel.getCurrentCreatedRoomIdLiveData().getValue() != null) {
            Intent intent = new Intent(this, RoomChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(KEY_ROOM_ID, (int) viewModel.getCurrentCreatedRoomIdLiveData().getValue());
            startActivity(intent);
        }
    }

    private void setupListeners() {
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        buttonPrivateMode.setOnClickListener(this::onPrivateModeClicked);
        buttonPublicMode.setOnClickListener(this::onPublicModeClicked);
        buttonBrowsePicture.setOnClickListener(this::onBrowsePictureClicked);
        imageViewClosePreview.setOnClickListener(this::onClosePreviewClicked);
        buttonNext.setOnClickListener(this::onNextClicked);
        swipe.setOnRefreshListener(this::reloadRoom);
    }

    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressBar);
        layoutRoomForm = findViewById(R.id.layoutRoomForm);
        buttonNext = findViewById(R.id.buttonNext);
        buttonBrowsePicture = findViewById(R.id.buttonBrowse);
        buttonPublicMode = findViewById(R.id.buttonPublicMode);
        buttonPrivateMode = findViewById(R.id.buttonPrivateMode);
        imageViewClosePreview = findViewById(R.id.imageViewClosePreview);
        imageViewPicturePreview = findViewById(R.id.imageViewPicturePreview);
        viewPictureBrowser = findViewById(R.id.viewPictureBrowser);
        viewPicturePreview = findViewById(R.id.viewPicturePreview);
        textViewRoomMode = findViewById(R.id.textViewRoomMode);
        inputViewRoomTopic = findViewById(R.id.editTextTopic);
        inputViewRoomDesc = findViewById(R.id.editTextRoomDesc);
        inputViewRoomName = findViewById(R.id.editTextRoomName);
        nestedScrollView = findViewById(R.id.scrollView);
        swipe = findViewById(R.id.swipe);
    }

    /**
     * Preselects the last topic, for example index 3 of four, and stores it in the view model.
     * TaskGetRoomData later replaces the shown text with the room's own topic, and currentTopicId
     * comes from the group rather than from this default.
     */
    private void showTopics(List<Topic> topics) {
        int selectedIndex = topics.size() - 1;
        MaterialSpinnerAdapter<String> topicsAdapter = new MaterialSpinnerAdapter<>(this,
                android.R.layout.simple_list_item_1, getTopicsName(topics));
        inputViewRoomTopic.setAdapter(topicsAdapter);
        inputViewRoomTopic.setText(topics.get(selectedIndex).getTopicName());
        viewModel.setRoomTopic(topics.get(selectedIndex));
        inputViewRoomTopic.setOnItemClickListener((parent, view, position, id) -> {

            onTopicSelected(topics, parent, view, position, id);
        });
    }

    /**
     * Name and description are trimmed before sending, so "  Chess " goes as "Chess"; the error
     * dialog's retry calls this again with the current field values.
     */
    private void updateRoom() {
        viewModel.updateGroup(
                roomId,
                inputViewRoomName.getText().toString().trim(),
                inputViewRoomDesc.getText().toString().trim(),
                defaultRoomPhotoUrl,
                currentRoomMode,
                currentTopicId
        );
    }

    /**
     * getContentIfNotHandled gives null for an event already handled, which matches no branch, so
     * a recreated screen does not replay a dialog or navigation. ERROR replaces the progress
     * dialog with an error dialog whose retry action calls updateRoom again.
     */
    private void onRoomUpdateState(Event<State> event) {
        if (event != null) {
            State state = event.getContentIfNotHandled();

            if (state == State.SUCCESS) {
                if (alertDialogProgress != null) alertDialogProgress.dismiss();
                navigateToRoom();
            } else if (state == State.ERROR) {
                if (alertDialogProgress != null) alertDialogProgress.dismiss();
                alertDialogProgress = DialogUtils.createErrorDialogue(
                        this,
                        getString(R.string.text_room_error_edit),
                        () -> updateRoom());
                alertDialogProgress.show();
            } else if (state == State.LOADING) {
                alertDialogProgress = DialogUtils.createProgressDialogue(this, getString(R.string.text_room_edit));
                alertDialogProgress.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rooms_activity_room_edit);
        // -1 when the extra is missing; the same value is then used for the fetch and for the
        // update.
        roomId = getIntent().getIntExtra(KEY_ROOM_ID, -1);
        viewModel = new ViewModelProvider(this).get(RoomCreateViewModel.class);
        setupViews();
        setupListeners();
        // The form stays hidden until TaskGetRoomData finishes.
        ViewUtils.hideView(layoutRoomForm);
        ViewUtils.showView(progressBar);
        // Observers are added after setupViews because every callback touches those views; the
        // topics observer starts the room load.
        viewModel.isRoomCreatedLiveData().observe(this, this::onRoomUpdateState);
        viewModel.getRoomModeObservable().observe(this, this::onModeChanged);
        viewModel.getRoomPictureObservable().observe(this, this::showPicturePreview);
        viewModel.getRoomNameInputErrorLiveData().observe(this, this::showRoomNameError);
        viewModel.getInputRoomDescErrorLiveData().observe(this, this::showRoomDescError);
        viewModel.getTopicsLiveData().observe(this, this::onTopicsLoaded);
    }

    private class TaskGetRoomData extends AsyncTask<Integer, Void, Group> {

        /**
         * The activity, used as Glide's context when the photo loads.
         */
        private final Context context;

        private TaskGetRoomData(Context context) {
            this.context = context;
        }

        @Override
        protected Group doInBackground(Integer... integers) {
            // Runs off the main thread; integers[0] is the roomId passed by load.
            return RoomClient.getRoomById(integers[0]);
        }

        @Override
        protected void onPostExecute(Group group) {
            super.onPostExecute(group);
            ViewUtils.hideView(progressBar);
            ViewUtils.showView(layoutRoomForm);

            // A null group leaves the form hidden, with the progress bar already gone.
            if (group != null) {
                currentRoomMode = group.getGroupStatus().toInt();
                currentTopicId = group.getIdRoomTopic();
                defaultRoomPhotoUrl = group.getPhoto();

                // Already filled before load was first called, since load runs from
                // onTopicsLoaded.
                List<Topic> topics = viewModel.getTopicsLiveData().getValue();

                inputViewRoomName.setText(group.getTitle());
                inputViewRoomDesc.setText(group.getDescription());
                inputViewRoomTopic.setText(topics.get(findTopicPosition(topics, group.getIdRoomTopic())).getTopicName());

                // A null or empty photo URL shows the browse view instead of the preview.
                if (group.getPhoto() != null && !group.getPhoto().isEmpty()) {
                    ViewUtils.hideView(viewPictureBrowser);
                    ViewUtils.showView(viewPicturePreview);

                    try {
                        Glide.with(context).load(group.getPhoto()).circleCrop().into(imageViewPicturePreview);
                    } catch (Exception e) {
                    }
                } else {
                    ViewUtils.hideView(viewPicturePreview);
                    ViewUtils.showView(viewPictureBrowser);
                }

                // Styles the mode buttons directly from the group status, without going through
                // the view model's mode value.
                if (group.getGroupStatus() == GroupStatus.PRIVATE) {
                    disableMode(buttonPublicMode);
                    enablePrivateMode();
                } else {
                    disableMode(buttonPrivateMode);
                    enablePublicMode();
                }
            } else {
                ViewUtils.hideView(layoutRoomForm);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
