/*
 * Shows a bottom sheet that offers two ways to pick a room picture: a camera preview shot or an
 * image chosen from gallery content. A click on either item goes through takePhoto, with its
 * permission check and request, or through openGallery, to an activity-result launcher. That
 * launcher's callback turns the result into a Bitmap, with an orientation pass for camera shots,
 * hands it to the activity-scoped RoomCreateViewModel and dismisses the sheet. The view model is
 * fetched in onViewCreated before the click listeners are set, so it is ready for every callback.
 */
package com.example.hmo.bns.rooms.presentation.form;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.lifecycle.ViewModelProvider;

import com.example.hmo.bns.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class DialoguePictureBrowserFragment extends BottomSheetDialogFragment {

    public static final String TAG = "DialoguePictureBrowser";
    /**
     * Launchers are created as field initializers so registration happens while the fragment is
     * constructed, as registerForActivityResult requires before the fragment reaches the created
     * state.
     */
    private final ActivityResultLauncher<Void> launcherCameraWithPreview = registerForActivityResult(new ActivityResultContracts.TakePicturePreview(),
            this::onCameraPictureTaken);
    private final ActivityResultLauncher<String> launcherGallery = registerForActivityResult(new ActivityResultContracts.GetContent(),
            this::onGalleryImagePicked);
    /**
     * The result map holds one grant flag per requested permission and is handled by
     * onPermissionsResult.
     */
    private final ActivityResultLauncher<String[]> requestPermissionsLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            this::onPermissionsResult);
    private View viewTakePicture;
    private View viewOpenPhotoGallery;

    private RoomCreateViewModel roomCreateViewModel;

    /**
     * Decodes the whole image behind the content Uri through the activity's content resolver, and
     * throws IOException when the content cannot be read.
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        return MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), uri);
    }

    private Boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static DialoguePictureBrowserFragment newInstance() {
        return new DialoguePictureBrowserFragment();
    }

    /**
     * TakePicturePreview hands back null when the user cancels, and in that case the sheet stays
     * open so the user can choose again.
     */
    private void onCameraPictureTaken(Bitmap bitmap) {
        if (bitmap != null) {
            // A null result from rotateBitmap means the orientation read failed, so the unrotated
            // preview is kept.
            Bitmap rotatedBitmap = rotateBitmap(bitmap);
            if (rotatedBitmap != null)
                bitmap = rotatedBitmap;
            roomCreateViewModel.setBitmapLiveData(bitmap);
            dismiss();
        }
    }


    private void openGallery() {
        launcherGallery.launch("image/*");
    }

    /**
     * GetContent gives a null Uri when the picker is cancelled, and then nothing is set and the
     * sheet stays open.
     */
    private void onGalleryImagePicked(Uri imageUri) {
        if (imageUri != null) {
            try {
                roomCreateViewModel.setBitmapLiveData(getBitmapFromUri(imageUri));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Dismissing in finally closes the sheet even when decoding throws, leaving the
                // previous picture in the view model unchanged.
                dismiss();
            }
        }
    }


    /**
     * Encodes the bitmap to an in-memory PNG and reads the EXIF orientation tag from those bytes,
     * then rotates by 90, 180 or 270 degrees to match it. Any other tag value returns the input
     * bitmap unchanged.
     */
    private Bitmap rotateBitmap(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 has no effect on the encoded bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
        byte[] byteArray = bytes.toByteArray();
        ByteArrayInputStream bs = new ByteArrayInputStream(byteArray);

        try {
            ExifInterface exif = new ExifInterface(bs);
            // A missing tag yields the default 0, which matches no case below, so the bitmap is
            // returned as is.
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(bitmap, 270);
                    break;
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a rotated copy with a filtered Matrix transform. For 90 or 270 degrees the width and
     * height swap, so a 640x480 source becomes 480x640.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * The camera launches once the camera permission is granted; the preview picture comes back as
     * a bitmap, so the storage permissions, which newer Android versions deny on their own, do not
     * stop it.
     */
    private void onPermissionsResult(Map<String, Boolean> results) {
        boolean shouldTakePhoto = Boolean.TRUE.equals(results.get(Manifest.permission.CAMERA));
        if (shouldTakePhoto)
            launcherCameraWithPreview.launch(null);
    }

    private void takePhoto() {
        // The camera is only launched directly when all three permissions are already granted. If
        // any one is missing, all three are requested together and the outcome arrives in
        // onPermissionsResult.
        if (hasPermission(requireActivity(), Manifest.permission.CAMERA) && hasPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && hasPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            launcherCameraWithPreview.launch(null);
        } else {
            requestPermissionsLauncher.launch(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        }

    }


    private void onTakePictureClicked(View view) {
        takePhoto();
    }

    private void onOpenGalleryClicked(View view) {
        openGallery();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rooms_fragment_dialogue_pictore_browser, container, false);
        viewTakePicture = view.findViewById(R.id.itemTakePic);
        viewOpenPhotoGallery = view.findViewById(R.id.itemPhotoGallery);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The parent of this fragment's root view is the sheet container that BottomSheetBehavior
        // controls. Setting it to expanded shows both options at once instead of a partly
        // collapsed sheet.
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) requireView().getParent());
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoping to the activity returns the same RoomCreateViewModel instance as the form
        // screens of that activity, which is how the chosen picture reaches them.
        roomCreateViewModel = new ViewModelProvider(requireActivity()).get(RoomCreateViewModel.class);
        viewTakePicture.setOnClickListener(this::onTakePictureClicked);
        viewOpenPhotoGallery.setOnClickListener(this::onOpenGalleryClicked);
    }
}
