/*
 * Shows the stored image and lets the user pick a PNG from the gallery or go back to the camera.
 * With no stored image path, the picker opens right away. A pick stores the URI in AppMain and
 * displays it. Cancelling leads to the camera when nothing is stored, or otherwise reopens this
 * screen. Page changes set targetClass, call startPage, and open the target in onStatus(1).
 */
package com.syvenia.popartcamera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.syvenia.mdlExtension.mdlImageView;

import app.core.BaseActivity;
import core.ImageWorker;
import app.core.MainApplication;

import app.logging.Logger;

public class ActivityGallery extends BaseActivity implements View.OnClickListener, ImageWorker.Callback {
    private AppMain app;
    /**
     * Activity class that onStatus(1) opens after the startPage transition.
     */
    private Class<?> targetClass;
    @SuppressLint("NonConstantResourceId") @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_galleryview_camera:
                targetClass = ActivityCamera.class;
                startPage(this, 180);
                break;
            case R.id.btn_galleryview_gallery:
                openGalleryPicker();
                break;
        }
    }

    @Override
    public void onStatus(int state) {
        switch (state) {
            case 1: {
                openActivity(targetClass);
            }
            break;
            case 5:
                showMessage(R.string.str_app_name, R.string.str_msg_war_storage, R.string.str_btn_name_end, 1);
                break;
            case 4:
                showMessage(R.string.str_app_name, R.string.str_msg_war_camera, R.string.str_btn_name_end, 1);
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_galleryview);
        app = (AppMain) MainApplication.getInstance();
        findViewById(R.id.btn_galleryview_camera).setOnClickListener(this);
        findViewById(R.id.btn_galleryview_gallery).setOnClickListener(this);
        Uri uri = app.getImageUri();
        // An empty stored path opens the picker at once instead of showing an image.
        if(uri.getPath().isEmpty()) {
            openGalleryPicker();
        } else {
            ((mdlImageView)findViewById(R.id.imgvew_galleryview_main)).setImageURI(uri);
        }
        loadInterstitial(this, R.string.str_admobid_interstitial);
        loadBanner(R.id.flyt_galleryview_addmob, R.string.str_admobid_banner);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the one openGalleryPicker uses.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if(data == null) {
                    Logger.log("data is null");
                    return;
                }
                Uri resultUri = data.getData();
                if(resultUri == null) {
                    Logger.log("resultUri is null");
                    return;
                }
                app.setImageUri(resultUri);
                // Asks the media scanner to index the picked path as a PNG.
                MediaScannerConnection.scanFile(this, new String[] { resultUri.getPath() }, new String[] { "image/png" }, null);
                ((mdlImageView)findViewById(R.id.imgvew_galleryview_main)).setImageURI(resultUri);
            } else {
                // A cancelled pick goes to the camera when no image is stored, and otherwise
                // restarts this gallery screen.
                targetClass = (app.getImageUri().getPath().isEmpty()) ? ActivityCamera.class : ActivityGallery.class;
                startPage(this, 180);
            }
        }
    }

    private void openGalleryPicker() {
        Intent intent = new Intent();
        // Limits the picker to PNG images; its result returns to onActivityResult with request
        // code 0.
        intent.setType("image/png");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, 0);
    }
}
