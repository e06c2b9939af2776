/*
 * Builds the room creation form: it reads a preselected topic id from the launching intent, gets a
 * RoomCreateViewModel, binds the views and click handlers, and then observes the view model's
 * LiveData streams. Those streams redraw the mode buttons, the picture preview, the field errors
 * and the topic list, and report progress while a room is created. User actions flow into the view
 * model: mode and topic right away, name and description on Next. The creation state event then
 * drives a progress dialog, an error dialog with retry, or, on success, a move to
 * RoomCreateInvitesActivity carrying the new room id. setupViews must run before setupListeners
 * and before the observers are attached, because both use the view fields.
 */
package com.example.hmo.bns.rooms.presentation.form.create;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.rooms.common.MaterialSpinnerAdapter;
import com.example.hmo.bns.rooms.model.Event;
import com.example.hmo.bns.rooms.model.State;
import com.example.hmo.bns.rooms.model.Topic;
import com.example.hmo.bns.rooms.presentation.form.DialoguePictureBrowserFragment;
import com.example.hmo.bns.rooms.presentation.form.RoomCreateViewModel;
import com.example.hmo.bns.util.DialogUtils;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

public class RoomCreateActivity extends MyAppCompatActivity {

    /**
     * Extra key under which the new room id is passed to RoomCreateInvitesActivity; KEY_TOPIC_ID
     * is the key read from the launching intent.
     */
    private static final String KEY_ROOM_ID = "Room ID";
    private static final String KEY_TOPIC_ID = "Topic ID";

    /**
     * Topic to preselect, or 0 when the intent has no extra; showTopics falls back to the first
     * topic when no topic has this id.
     */
    private int topicId;
    /**
     * Holds whichever dialog is currently shown, the progress dialog or the error dialog;
     * handleCreateResult replaces it on each LOADING or ERROR state.
     */
    private AlertDialog alertDialogProgress;

    private RoomCreateViewModel viewModel;

    private Toolbar toolbar;
    private Button buttonNext;
    private Button buttonBrowsePicture;
    private Button buttonPublicMode;
    private Button buttonPrivateMode;

    private ImageView imageViewClosePreview;
    private ImageView imageViewPicturePreview;
    private ViewGroup viewPictureBrowser;
    private ViewGroup viewPicturePreview;

    private TextView textViewRoomMode;

    private MaterialAutoCompleteTextView inputViewRoomTopic;
    private TextInputEditText inputViewRoomDesc;
    private TextInputEditText inputViewRoomName;

    private NestedScrollView nestedScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rooms_activity_room_create);

        topicId = getIntent().getIntExtra(KEY_TOPIC_ID, 0);

        viewModel = new ViewModelProvider(this).get(RoomCreateViewModel.class);

        // The view fields are assigned here, and the listeners and observers below dereference
        // them, so this call has to come first.
        setupViews();
        setupListeners();

        // Registered after the views exist, so every value the view model delivers to these
        // observers has views to draw on.
        viewModel.isRoomCreatedLiveData().observe(this, this::handleCreateResult);
        viewModel.getRoomModeObservable().observe(this, this::applyRoomMode);
        viewModel.getRoomPictureObservable().observe(this, this::updatePicturePreview);
        viewModel.getRoomNameInputErrorLiveData().observe(this, this::showRoomNameError);
        viewModel.getInputRoomDescErrorLiveData().observe(this, this::showRoomDescError);
        viewModel.getTopicsLiveData().observe(this, this::showTopics);
    }

    private void setupListeners(){
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        buttonPrivateMode.setOnClickListener(this::onPrivateModeClick);
        buttonPublicMode.setOnClickListener(this::onPublicModeClick);
        buttonBrowsePicture.setOnClickListener(this::onBrowsePictureClick);
        imageViewClosePreview.setOnClickListener(this::onClosePreviewClick);
        buttonNext.setOnClickListener(this::onNextClick);
    }

    private void setupViews(){

        toolbar = findViewById(R.id.toolbar);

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

        nestedScrollView = findViewById(R.id.nestedScrollViewCreateRoom);

        // The form opens showing private mode; applyRoomMode redraws both buttons whenever the
        // view model delivers a mode value.
        enablePrivateMode();
        disableMode(buttonPublicMode);
    }

    private void onNavigationClick(View view){
        onBackPressed();
    }

    // Room mode 1 is private, 0 is public
    private void onPrivateModeClick(View view){
        // The buttons are repainted here directly and again through applyRoomMode when the mode
        // LiveData emits.
        viewModel.setRoomModeLiveData(1);
        enablePrivateMode();
        disableMode(buttonPublicMode);
    }

    private void onPublicModeClick(View view){
        viewModel.setRoomModeLiveData(0);
        enablePublicMode();
        disableMode(buttonPrivateMode);
    }

    private void onBrowsePictureClick(View view){
        // The dialog is shown under the tag DialoguePictureBrowser; this activity reacts to a
        // chosen picture only through the room picture observer.
        DialoguePictureBrowserFragment.newInstance().show(getSupportFragmentManager(), "DialoguePictureBrowser");
    }

    private void onClosePreviewClick(View view){
        viewModel.setBitmapLiveData(null);
    }

    private void onNextClick(View view){
        createRoom();
    }

    /**
     * Greys out one button only; callers always pair it with enabling the other mode, so exactly
     * one button looks active.
     */
    private void disableMode(Button button){
        button.setBackgroundColor(ContextCompat.getColor(this, R.color.color_room_disabled_mode_button));
        button.setTextColor(ContextCompat.getColor(this, R.color.color_room_disabled_mode_text));
    }

    private void enablePrivateMode(){
        buttonPrivateMode.setBackgroundColor(ContextCompat.getColor(this, R.color.color_room_enabled_mode_button));
        buttonPrivateMode.setTextColor(ContextCompat.getColor(this, R.color.color_room_enabled_mode_text));
        textViewRoomMode.setText(R.string.label_room_mode_private);
    }

    private void enablePublicMode(){
        buttonPublicMode.setBackgroundColor(ContextCompat.getColor(this, R.color.color_room_enabled_mode_button));
        buttonPublicMode.setTextColor(ContextCompat.getColor(this, R.color.color_room_enabled_mode_text));
        textViewRoomMode.setText(R.string.label_room_mode_public);
    }

    private void createRoom() {
        // Both fields are trimmed, so "  Chess  " is sent as "Chess"; validation errors come back
        // through showRoomNameError and showRoomDescError.
        viewModel.createRoom(inputViewRoomName.getText().toString().trim(), inputViewRoomDesc.getText().toString().trim());
    }

    /**
     * getContentIfNotHandled returns the state only the first time, so a redelivered event matches
     * no branch and opens no second dialog. The retry action in the error dialog calls createRoom
     * again, which leads back through LOADING.
     */
    private void handleCreateResult(Event<State> stateEvent){
        if(stateEvent != null){
            State state = stateEvent.getContentIfNotHandled();

            if(state == State.SUCCESS){
                // Dismisses the progress dialog that the LOADING branch created for this request;
                // a screen recreated while the request ran has none.
                if(alertDialogProgress != null) alertDialogProgress.dismiss();
                navigateToInvite();
            }else if(state == State.ERROR){
                if(alertDialogProgress != null) alertDialogProgress.dismiss();
                alertDialogProgress = DialogUtils.createErrorDialogue(this, getString(R.string.text_room_error_edit), () -> createRoom());
                alertDialogProgress.show();
            }else if(state == State.LOADING){
                alertDialogProgress = DialogUtils.createProgressDialogue(this, getString(R.string.text_room_create));
                alertDialogProgress.show();
            }
        }
    }

    private void applyRoomMode(Integer roomMode){
        // 0 means public and any other value private, so 1 selects private mode.
        if(roomMode == 0){
            enablePublicMode();
            disableMode(buttonPrivateMode);
        }else{
            enablePrivateMode();
            disableMode(buttonPublicMode);
        }
    }

    private void navigateToInvite() {
        // Navigation happens only once the created room id has a value; otherwise a success just
        // closes the progress dialog.
        if(viewModel.getCurrentCreatedRoomIdLiveData().getValue() != null) {

            Intent intent = new Intent(this, RoomCreateInvitesActivity.class);
            intent.putExtra(KEY_ROOM_ID, viewModel.getCurrentCreatedRoomIdLiveData().getValue().intValue());

            startActivity(intent);
        }
    }

    private void updatePicturePreview(Bitmap bitmap){
        // A null bitmap means no picture, so the browser is shown again in place of the preview.
        if(bitmap != null){
            ViewUtils.hideView(viewPictureBrowser);
            ViewUtils.showView(viewPicturePreview);

            try {
                // Load failures are swallowed; the preview container stays visible even if the
                // image is not set.
                Glide.with(this).load(bitmap).circleCrop().into(imageViewPicturePreview);
            }catch (Exception ignored){}
        }else{
            ViewUtils.hideView(viewPicturePreview);
            ViewUtils.showView(viewPictureBrowser);
        }
    }

    private void showRoomNameError(Event<Integer> event){
        // The event carries a string resource id that getString turns into the error text; it is
        // null when a recreated screen gets the already handled event again.
        Integer errorId = event.getContentIfNotHandled();
        if(errorId == null) return;
        inputViewRoomName.setError(getString(errorId));
        // Scrolls to the top so the name field carrying the error is on screen.
        nestedScrollView.scrollTo(0,0);
    }

    private void showRoomDescError(Event<Integer> event){
        Integer errorId = event.getContentIfNotHandled();
        if(errorId == null) return;
        inputViewRoomDesc.setError(getString(errorId));
    }

    /**
     * Names are added in the same order as topics, so an index in the dropdown is also an index
     * into topics.
     */
    private List<String> getTopicsName(List<Topic> topics){
        List<String> topicsName = new ArrayList<>();

        for(Topic topic : topics){
            topicsName.add(topic.getTopicName());
        }

        return topicsName;
    }

    private void showTopics(List<Topic> topics){
        // With an empty list the field gets no adapter and the view model's topic is left
        // unchanged.
        if(!topics.isEmpty()) {
            MaterialSpinnerAdapter<String> materialSpinnerAdapter = new MaterialSpinnerAdapter<>(this, android.R.layout.simple_list_item_1, getTopicsName(topics));

            inputViewRoomTopic.setAdapter(materialSpinnerAdapter);
            // For example, with topicId 7 stored at index 2 the field shows topics[2]; with no
            // match it shows topics[0].
            inputViewRoomTopic.setText(topics.get(findTopicById(topics,topicId)).getTopicName());

            // Keep the selected topic in line with the one shown
            viewModel.setRoomTopic(topics.get(findTopicById(topics, topicId)));

            // The click position is used directly as an index into topics, relying on the order
            // kept by getTopicsName.
            inputViewRoomTopic.setOnItemClickListener((parent, view, position, id) -> onTopicItemClick(topics, parent, view, position, id));
        }
    }

    /**
     * Returns the index of the first topic with this id, or 0 when none matches, so it never
     * returns -1 and callers can index a non-empty list with the result.
     */
    private int findTopicById(List<Topic> topics, int topicId){

        for(int i=0; i<topics.size(); i++){
            if(topics.get(i).getTopicId() == topicId){
                return i;
            }
        }

        return 0;
    }

    private void onTopicItemClick(List<Topic> topics, AdapterView<?> parent, View view, int position, long id) {
        viewModel.setRoomTopic(topics.get(position));
    }


}
