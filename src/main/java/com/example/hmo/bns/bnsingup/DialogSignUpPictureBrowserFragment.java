/*
 * A bottom sheet that lets the user take a photo with the camera or pick one from the gallery,
 * then hands the chosen Bitmap to an OnImageSelected listener. Both sources run through Activity
 * Result launchers registered as field initializers. The camera path checks or requests the camera
 * permission, takes a preview bitmap and corrects its rotation from EXIF data, while the gallery
 * path decodes the returned content Uri. The sheet closes once a camera bitmap or a gallery Uri
 * comes back, and a cancelled pick leaves it open. The listener must be set, normally through
 * newInstance, before any result arrives.
 */
package com.example.hmo.bns.bnsingup;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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

import com.example.hmo.bns.R;
import com.example.hmo.bns.util.ImageUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class DialogSignUpPictureBrowserFragment extends BottomSheetDialogFragment {
public static final String TAG = "DialogSignUpPictureBrowserFragment";

    private View viewTakePicture;
    private View viewOpenPhotoGallery;
    private OnImageSelected onImageSelected;

    /**
     * Decodes the full image at the Uri through the activity's ContentResolver. It needs the
     * fragment to be attached, because requireActivity throws otherwise.
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        return MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), uri);
    }

    private Boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * This factory is what installs the listener; the result handlers call it without a null
     * check.
     */
    public static DialogSignUpPictureBrowserFragment newInstance(OnImageSelected imageSelectedListener) {
        DialogSignUpPictureBrowserFragment dialogFragmentSignUpPictureBrowser = new DialogSignUpPictureBrowserFragment();
        dialogFragmentSignUpPictureBrowser.setOnImageSelected(imageSelectedListener);
        return dialogFragmentSignUpPictureBrowser;
    }

    /**
     * Registered while the fragment is being constructed, which the Activity Result API requires
     * before the fragment is created. TakePicturePreview delivers a small bitmap, or null when the
     * capture is cancelled.
     */
    private final ActivityResultLauncher<Void> launcherCameraWithPreview =
            registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), bitmap -> {
                onTakePictureResult(bitmap);
            });

    private void onTakePictureResult(Bitmap result) {
        // A null result, such as a cancelled capture, does nothing and keeps the sheet open.
        if (result != null) {
            Bitmap bitmapRotated = rotateBitmap(result);
            // rotateBitmap returns null when the EXIF data can't be read, so the unrotated bitmap
            // is passed on instead.
            if (bitmapRotated == null) bitmapRotated = result;
            onImageSelected.onImageSelected(bitmapRotated);
            dismiss();
        }
    }

    private final ActivityResultLauncher<String> launcherGallery =
            registerForActivityResult(new ActivityResultContracts.GetContent(), imageUri -> {
                onGalleryResult(imageUri);
            });

    private void openGallery() {
        launcherGallery.launch("image/*");
    }

    private void onGalleryResult(Uri uri) {
        if (uri != null) {
            try {
                Bitmap bitmap = getBitmapFromUri(uri);
                onImageSelected.onImageSelected(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The sheet closes whether decoding succeeded or threw; only a null Uri, from a
                // cancelled pick, keeps it open.
                dismiss();
            }
        }
    }

    private Bitmap rotateBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is encoded to PNG in memory so that ExifInterface can read the orientation
        // from a stream. PNG is lossless, so the quality of 0 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        byte[] byteArray = stream.toByteArray();
        ByteArrayInputStream bs = new ByteArrayInputStream(byteArray);

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(bs);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            // Only the 90, 180 and 270 degree tags rotate the bitmap; undefined, normal or
            // mirrored orientations return it unchanged. For example, ORIENTATION_ROTATE_90 yields
            // ImageUtils.rotateImage(bitmap, 90).
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = ImageUtils.rotateImage(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = ImageUtils.rotateImage(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = ImageUtils.rotateImage(bitmap, 270);
                    break;
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    //iltiham f request permission
    private  final ActivityResultLauncher<String[]> requestPermissionsLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                onPermissionsResult(result);
            });

    /**
     * The camera launches only if every requested permission (the camera's) was granted. If the
     * user denies it, nothing happens.
     */
    private void onPermissionsResult(Map<String, Boolean> result) {
        // An empty result map leaves allGranted true, so the camera still launches in that case.
        boolean allGranted = true;
        for (String key : result.keySet()) {
            Boolean isGranted = result.get(key);
            if (!isGranted) {
                allGranted = false;
            }
        }
        if (allGranted) {
            launcherCameraWithPreview.launch(null);
        }
    }
    //end iltiham f request permission


    private void takePhoto() {
        // The preview picture comes back as a bitmap and touches no storage, so only the camera
        // permission is needed; recent Android versions never grant the storage ones. The camera
        // opens directly when it is held, otherwise it is requested.
        if (hasPermission(requireActivity(), Manifest.permission.CAMERA))
            launcherCameraWithPreview.launch(null);
        else requestPermissionsLauncher.launch(new String[]{Manifest.permission.CAMERA});
    }

    private void onTakePictureClick(View v) {
        takePhoto();
    }

    private void onGalleryClick(View v) {
        openGallery();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two option views are looked up here and get their click listeners only in
        // onViewCreated, which runs after this method returns.
        View view = inflater.inflate(R.layout.fragment_dialogue_pictore_browser, container, false);
        viewTakePicture = view.findViewById(R.id.itemTakePic);
        viewOpenPhotoGallery = view.findViewById(R.id.itemPhotoGallery);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sheet's container is the parent of the inflated view, and setting STATE_EXPANDED
        // opens the sheet fully instead of at its peek height.
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) requireView().getParent());
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewTakePicture.setOnClickListener(v -> onTakePictureClick(v));
        viewOpenPhotoGallery.setOnClickListener(v -> onGalleryClick(v));
    }

    public void setOnImageSelected(OnImageSelected onImageSelected) {
        this.onImageSelected = onImageSelected;
    }

    public interface OnImageSelected{
        void onImageSelected(Bitmap bitmap);
    }
}
