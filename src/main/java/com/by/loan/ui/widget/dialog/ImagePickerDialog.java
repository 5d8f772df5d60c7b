/*
 * Shows a dimmed full-screen sheet offering a camera shot or a gallery pick, and reports the
 * chosen image's file path to an OnImagePickedListener. Each choice first requests a permission.
 * The permission result starts the camera or gallery activity, and onActivityResult turns that
 * result into a path, calls the listener and dismisses. The camera writes to a fixed camera.jpg in
 * the images directory, and the result handler rebuilds that same path instead of reading it from
 * the returned Intent.
 */
package com.by.loan.ui.widget.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.by.loan.R;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.FileStorage;
import com.by.loan.util.Logger;
import com.by.loan.util.ToastUtils;

import java.io.File;

public class ImagePickerDialog extends DialogFragment {

    /**
     * REQUEST_CAMERA is used both as the permission request code and as the camera activity
     * request code. The gallery uses separate codes for its permission and its activity.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_STORAGE_PERMISSION = 11;

    public void setListener(OnImagePickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses no frame and a full device-default theme, so the layout can fill the screen over
        // the dimmed window background set in onCreateView.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x7F000000));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        return inflater.inflate(R.layout.image_picker_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // The root view also gets the listener, so a tap outside the three options falls to the
        // default branch and dismisses, just as btn_cancel does.
        view.setOnClickListener(clickListener);
        view.findViewById(R.id.take_camera).setOnClickListener(clickListener);
        view.findViewById(R.id.take_photo).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.take_camera:
                    // Nothing is launched here. The activity starts from
                    // onRequestPermissionsResult once the result for this request code arrives.
                    CommonUtil.requestPermissionFragment(ImagePickerDialog.this, Manifest.permission.CAMERA, REQUEST_CAMERA);
                    break;
                case R.id.take_photo:
                    CommonUtil.requestPermissionFragment(ImagePickerDialog.this, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE_PERMISSION);
                    break;
                default:
                    dismiss();
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:  // take a photo
                // Only the first entry is checked, since each request asks for a single
                // permission.
                if (CommonUtil.isPermissionGranted(getActivity(), permissions[0], grantResults[0])) {
                    // This file name must match the one rebuilt in onActivityResult, because that
                    // is how the taken photo's path is recovered.
                    File file = new File(FileStorage.getImagesDir(), "camera.jpg");
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, CommonUtil.getUriForFile(getContext(), takePictureIntent, file));
                    startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                } else {
                    ToastUtils.show(R.string.permission_camera);
                }
                break;
            case REQUEST_STORAGE_PERMISSION:  // choose from gallery
                if (CommonUtil.isPermissionGranted(getActivity(), permissions[0], grantResults[0])) {
                    Intent getAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(getAlbumIntent, REQUEST_PICK_IMAGE);
                } else {
                    ToastUtils.show(R.string.permission_read_storage);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any non-OK result, including a user cancel, calls dismiss() without invoking the listener.
        if (resultCode != Activity.RESULT_OK) {
            dismiss();
            return;
        }

        String imagePath;
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                // The gallery result is turned into a filesystem path by
                // FileStorage.getPathFromUri. The camera branch ignores data and uses the known
                // output file.
                imagePath = FileStorage.getPathFromUri(getContext(), data);
                break;
            case REQUEST_CAMERA:
                File file = new File(FileStorage.getImagesDir(), "camera.jpg");
                imagePath = file.getAbsolutePath();
                break;
            default:
                // Unknown request codes return without calling the listener or dismiss().
                return;
        }
        Logger.debug("image path : ", imagePath);

        // The listener is optional. Without one, the path is only logged and the dialog still
        // dismisses.
        if (listener != null) {
            listener.onPicked(imagePath);
        }

        dismiss();
    }

    public interface OnImagePickedListener {
        void onPicked(String path);
    }

    private OnImagePickedListener listener;
}
