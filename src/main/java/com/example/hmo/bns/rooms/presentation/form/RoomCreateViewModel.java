/*
 * Holds the room form's state (picture, mode, topic) and runs room create and update requests off
 * the main thread, reporting progress, errors and the resulting room id through LiveData.
 * createRoom and updateGroup first reject an empty name locally, then run TaskGroupNameValidation.
 * On success that task runs a Runnable that starts TaskCreateRoom or TaskUpdateRoom. Those tasks
 * set LOADING before the request and ERROR or SUCCESS with the new id afterwards. Topics are
 * fetched once, when the view model is built. Input errors are published as Event objects carrying
 * string resource ids.
 */
package com.example.hmo.bns.rooms.presentation.form;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.CreateRoomRequestBody;
import com.example.hmo.bns.rooms.model.Event;
import com.example.hmo.bns.rooms.model.State;
import com.example.hmo.bns.rooms.model.Topic;
import com.example.hmo.bns.util.ViewUtils;

import java.util.List;

public class RoomCreateViewModel extends AndroidViewModel {

    private final MutableLiveData<Event<Integer>> inputRoomDescErrorObserver;
    private final MutableLiveData<Integer> roomModeLiveData;
    private final MutableLiveData<Bitmap> bitmapLiveData;
    private final MutableLiveData<Integer> currentCreatedRoomIdLiveData;
    private final MutableLiveData<Event<Integer>> inputRoomNameErrorObserver;
    /**
     * Starting at NON gives observers a defined state before any request has been made.
     */
    private final MutableLiveData<Event<State>> isRoomCreated;
    private final MutableLiveData<Topic> roomTopicLiveData;
    private final MutableLiveData<List<Topic>> topicsLivedata;
    private String currentUserId = "";


    public RoomCreateViewModel(@NonNull Application application) {
        super(application);
        currentCreatedRoomIdLiveData = new MutableLiveData<>();
        bitmapLiveData = new MutableLiveData<>();
        roomModeLiveData = new MutableLiveData<>();
        roomTopicLiveData = new MutableLiveData<>();
        isRoomCreated = new MutableLiveData<>(new Event<>(State.NON));
        inputRoomNameErrorObserver = new MutableLiveData<>();
        inputRoomDescErrorObserver = new MutableLiveData<>();
        topicsLivedata = new MutableLiveData<>();
        // The current user's id is read once here and included in every create and update request
        // body.
        currentUserId = User.getUser(getApplication(), true).getId();
        // Runs on the thread pool, so the topic fetch does not wait behind tasks started with
        // plain execute(), which share AsyncTask's serial executor.
        new TaskGetTopics().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void executeCreateRoom(CreateRoomRequestBody createRoomRequestBody) {
        new TaskCreateRoom(createRoomRequestBody).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only the empty string is rejected here, so a name such as "  " passes and is left to the
     * server-side check in TaskGroupNameValidation.
     */
    private boolean isNameValid(String name) {
        return !name.isEmpty();
    }

    private void executeUpdateRoom(String path, CreateRoomRequestBody createRoomRequestBody) {
        new TaskUpdateRoom(path, createRoomRequestBody).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void createRoom(String name, String desc) {
        Bitmap bitmap = bitmapLiveData.getValue();
        // With no mode chosen the request uses 1, and that value is written back so observers of
        // getRoomModeObservable see the mode that was actually sent.
        int mode = (roomModeLiveData.getValue() != null) ? roomModeLiveData.getValue() : 1;
        if (roomModeLiveData.getValue() == null) {
            roomModeLiveData.setValue(mode);
        }

        // With no topic selected, -1 is sent as the topic id.
        int topicId = (roomTopicLiveData.getValue() != null) ? roomTopicLiveData.getValue().getTopicId() : -1;
        if (isNameValid(name)) {
            CreateRoomRequestBody createRoomRequestBody = new CreateRoomRequestBody(currentUserId, name, desc, topicId, mode, ViewUtils.bitmapToStringBase64(bitmap));
            // The lambda captures the body built above, so picture, mode or topic changes made
            // while validation runs do not alter this request. The name reaches doInBackground as
            // strings[0].
            new TaskGroupNameValidation(() -> executeCreateRoom(createRoomRequestBody)).execute(name);
        } else {
            inputRoomNameErrorObserver.setValue(new Event<>(R.string.error_invalid_roomname));
        }
    }

    public LiveData<Integer> getCurrentCreatedRoomIdLiveData() {
        return currentCreatedRoomIdLiveData;
    }

    public LiveData<Event<Integer>> getInputRoomDescErrorLiveData() {
        return inputRoomDescErrorObserver;
    }

    public LiveData<Integer> getRoomModeObservable() {
        return roomModeLiveData;
    }

    public LiveData<Event<Integer>> getRoomNameInputErrorLiveData() {
        return inputRoomNameErrorObserver;
    }

    public LiveData<Bitmap> getRoomPictureObservable() {
        return bitmapLiveData;
    }

    public LiveData<List<Topic>> getTopicsLiveData() {
        return topicsLivedata;
    }

    public LiveData<Event<State>> isRoomCreatedLiveData() {
        return isRoomCreated;
    }

    public void setBitmapLiveData(Bitmap bitmap) {
        bitmapLiveData.setValue(bitmap);
    }

    public void setRoomModeLiveData(int roomModeLiveData) {
        this.roomModeLiveData.setValue(roomModeLiveData);
    }

    public void setRoomTopic(Topic topic) {
        this.roomTopicLiveData.setValue(topic);
    }

    public void updateGroup(int roomId, String roomName, String description, String path, int defaultRoomMode, int defaultTopicId) {
        // Without a chosen picture, an empty string is sent in place of Base64 data.
        String base64 = (bitmapLiveData.getValue() != null) ? ViewUtils.bitmapToStringBase64(bitmapLiveData.getValue()) : "";
        int roomMode = (roomModeLiveData.getValue() != null) ? roomModeLiveData.getValue() : defaultRoomMode;
        // The topic comes from the caller's default value; a topic set through setRoomTopic is not
        // used for updates.
        int topicId = defaultTopicId;
        if (isNameValid(roomName)) {
            CreateRoomRequestBody createRoomRequestBody = new CreateRoomRequestBody(roomId, currentUserId, roomName, description, topicId, roomMode, base64);
            new TaskGroupNameValidation(() -> executeUpdateRoom(path, createRoomRequestBody)).execute(roomName);
        } else {
            inputRoomNameErrorObserver.setValue(new Event<>(R.string.error_invalid_roomname));
        }
    }

    /**
     * Checks the name against RoomClient in the background, then, back on the main thread, runs
     * the given Runnable only when the check returns true.
     */
    private class TaskGroupNameValidation extends AsyncTask<String, Void, Boolean> {

        private final Runnable runnable;

        private TaskGroupNameValidation(Runnable runnable) {
            this.runnable = runnable;
        }


        @Override
        protected Boolean doInBackground(String... strings) {
            return RoomClient.groupNameValidation(strings[0]);
        }

        @Override
        protected void onPostExecute(Boolean isValid) {
            super.onPostExecute(isValid);
            // A failed server check raises the same invalid-name error as an empty name, and no
            // create or update request is sent.
            if (!isValid)
                inputRoomNameErrorObserver.setValue(new Event<>(R.string.error_invalid_roomname));
            else {
                runnable.run();
            }
        }
    }

    private class TaskUpdateRoom extends AsyncTask<Void, Void, String> {

        private final String currentPhotoPath;
        private final CreateRoomRequestBody createRoomRequestBody;

        private TaskUpdateRoom(String currentPhotoPath, CreateRoomRequestBody createRoomRequestBody) {
            this.currentPhotoPath = currentPhotoPath;
            this.createRoomRequestBody = createRoomRequestBody;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The update goes to RoomClient together with the given path and the request body
            // carrying the room id.
            return RoomClient.updateRoom(getApplication(), createRoomRequestBody, currentPhotoPath);
        }

        @Override
        protected void onPostExecute(String roomId) {
            super.onPostExecute(roomId);
            // Unlike TaskCreateRoom, a reply of "0" counts as success here, so it stores id 0 and
            // posts SUCCESS.
            if (roomId == null || roomId.isEmpty() || Integer.parseInt(roomId) == -1)
                isRoomCreated.postValue(new Event<>(State.ERROR));
            else {
                // The id is set synchronously before SUCCESS is posted, so when the posted event
                // is delivered on the main thread, the id is already readable.
                currentCreatedRoomIdLiveData.setValue(Integer.parseInt(roomId));
                isRoomCreated.postValue(new Event<>(State.SUCCESS));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so setValue is used here and LOADING is
            // published before the request starts.
            isRoomCreated.setValue(new Event<>(State.LOADING));
        }
    }

    private class TaskGetTopics extends AsyncTask<Void, Void, List<Topic>> {

        @Override
        protected List<Topic> doInBackground(Void... voids) {
            return RoomClient.getTopics(getApplication());
        }

        @Override
        protected void onPostExecute(List<Topic> topics) {
            super.onPostExecute(topics);
            // The topic list is stored exactly as RoomClient returns it, with no filtering.
            topicsLivedata.setValue(topics);
        }
    }

    /**
     * Sends the create request. A null or empty reply, "-1" or "0" gives ERROR, and any other
     * number is stored as the new room id with SUCCESS.
     */
    private class TaskCreateRoom extends AsyncTask<Void, Void, String> {
        private final CreateRoomRequestBody createRoomRequestBody;

        private TaskCreateRoom(CreateRoomRequestBody createRoomRequestBody) {
            this.createRoomRequestBody = createRoomRequestBody;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return RoomClient.createRoom(getApplication(), createRoomRequestBody);
        }

        @Override
        protected void onPostExecute(String roomId) {
            super.onPostExecute(roomId);
            // For example, a reply of "42" stores room id 42 and then posts SUCCESS.
            if (roomId == null || roomId.isEmpty() || Integer.parseInt(roomId) == -1 || Integer.parseInt(roomId) == 0) {
                isRoomCreated.postValue(new Event<>(State.ERROR));
            } else {
                currentCreatedRoomIdLiveData.setValue(Integer.parseInt(roomId));
                isRoomCreated.postValue(new Event<>(State.SUCCESS));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // LOADING is set on the main thread before the background request begins, so observers
            // can show progress straight away.
            isRoomCreated.setValue(new Event<>(State.LOADING));
        }
    }


}
