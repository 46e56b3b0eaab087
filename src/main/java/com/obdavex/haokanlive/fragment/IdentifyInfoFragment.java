/*
 * Collects three ID card photos and a mobile number, uploads the photos and then files an identity
 * application. Tapping a card layout makes its image view the current target and opens a photo
 * source popup. The chosen camera or gallery image is cropped into photoUri, which then becomes
 * that card's Uri. Submitting checks the number, fetches an upload signature and starts the three
 * file uploads on background tasks. handleUiMessage counts the upload results and, after the third
 * success, sends the application with the three file names and the number; the host activity hears
 * of success through IdentifyInfoListener.
 */
package com.obdavex.haokanlive.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.accountim.CosUploader;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.CosSignature;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.PhotoSourcePopup;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.json.JSONObject;

public class IdentifyInfoFragment extends HkFragment implements View.OnClickListener, CosUploader.UploadCallback, PhotoSourcePopup.PhotoSourceListener{

    private IdentifyInfoListener listener;

    // user info
    private String userId;

    /**
     * Trimmed number read when submit is tapped and sent later by uploadInfo.
     */
    private String phoneNumber;
    /**
     * Card names are set to the current time plus userId when a photo source is chosen, then
     * replaced by compressName at upload; the replaced values are both the storage file names and
     * what authApply sends.
     */
    private String idCard1Name;
    private String idCard2Name;
    private String idCard3Name;

    /**
     * Successful uploads in the current submission; it goes back to 0 after the third success or
     * after any failure.
     */
    private int uploadCount=0;

    // view
    private LinearLayout idCard1Layout;
    private LinearLayout idCard2Layout;
    private LinearLayout idCard3Layout;
    private LinearLayout headBackLayout;
    private EditText phoneEditText;

    private SimpleDraweeView idCard1Image;
    private SimpleDraweeView idCard2Image;
    private SimpleDraweeView idCard3Image;

    private TextView submitText;

    // networking
    private CosUploader uploader;
    /**
     * Pending signature and application requests, kept so a new submit or onDestroyView can cancel
     * them.
     */
    private Request signRequest;
    private Request uploadRequest;

    // popup
    private PhotoSourcePopup cameraPopup;

    // picture
    private Uri photoUri;
    /**
     * A card's Uri is set only when a crop for that card returns OK; submitInfo will not start
     * until all three are set.
     */
    private Uri idCard1Uri;
    private Uri idCard2Uri;
    private Uri idCard3Uri;
    private File tempFile;

    /**
     * Image view that the next crop result is assigned to; selectIdCardView sets it before the
     * popup appears.
     */
    private SimpleDraweeView currentImageView;


    public static IdentifyInfoFragment newInstance() {
        return new IdentifyInfoFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IdentifyInfoListener; any other context fails at attach with
        // IllegalArgumentException, so later listener calls need no null check.
        if (context instanceof IdentifyInfoListener) {
            listener = (IdentifyInfoListener) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_identify_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //find view
        idCard1Layout = (LinearLayout) findViewByIdCompat(R.id.ll_identify_idcard1);
        idCard2Layout = (LinearLayout) findViewByIdCompat(R.id.ll_identify_idcard2);
        idCard3Layout = (LinearLayout) findViewByIdCompat(R.id.ll_identify_idcard3);
        headBackLayout= (LinearLayout) findViewByIdCompat(R.id.ll_head_back);
        phoneEditText=(EditText)findViewByIdCompat(R.id.et_add_phone_number);

        idCard1Image = (SimpleDraweeView) findViewByIdCompat(R.id.sdv_identify_idcard1);
        idCard2Image = (SimpleDraweeView) findViewByIdCompat(R.id.sdv_identify_idcard2);
        idCard3Image = (SimpleDraweeView) findViewByIdCompat(R.id.sdv_identify_idcard3);

        submitText = (TextView) findViewByIdCompat(R.id.tv_identify_submit);

        // add listeners
        idCard1Layout.setOnClickListener(this);
        idCard2Layout.setOnClickListener(this);
        idCard3Layout.setOnClickListener(this);
        headBackLayout.setOnClickListener(this);
        submitText.setOnClickListener(this);

        // networking helper
        uploader = new CosUploader(getHostActivityContext(), this);
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
    }

    @Override
    public boolean handleBackPressed() {
        // Back is always consumed here after handleActivityBack runs.
        handleActivityBack();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling both requests keeps their callbacks from running against a view that is gone,
        // and nulling them lets the next submit start fresh.
        if (uploadRequest != null) {
            uploadRequest.cancel();
            uploadRequest = null;
        }

        if (signRequest != null) {
            signRequest.cancel();
            signRequest = null;
        }

    }

    @Override
    public void onClick(View view) {
        // 隐藏软键盘
        ((InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(phoneEditText.getWindowToken(),0);

        // The keyboard is hidden first for every click. Each card layout stores its image view as
        // the target and then opens the source popup.
        if (view == idCard1Layout) {
            selectIdCardView(view);
            showPhotoPopup();
        }

        if (view == idCard2Layout) {
            selectIdCardView(view);
            showPhotoPopup();
        }

        if (view == idCard3Layout) {
            selectIdCardView(view);
            showPhotoPopup();
        }

        if(view==headBackLayout)
            listener.onReturnHome();

        // Submit needs a non-empty number that AppUtils.isMobileNumber accepts; either failure
        // shows a toast and stops before any request.
        if (view == submitText) {
            phoneNumber=phoneEditText.getText().toString().trim();
            if(TextUtils.isEmpty(phoneNumber)){
                CustomToast.makeText(getHostActivityContext(),"电话号码不能为空",2000).show();
                return;
            } else if(!AppUtils.isMobileNumber(phoneNumber)){
                CustomToast.makeText(getHostActivityContext(),"请正确输入您的手机号码",2000).show();
                return;
            }
            submitInfo();
        }
    }


    /**
     * Reads the current user id, cancels any pending signature request and requires all three card
     * Uris before showing the progress dialog. The signature call passes the user id and "1"; a
     * state of 0 with parseable data starts uploadImages with the signature string.
     */
    private void submitInfo() {
        userId = HkApplication.getInstance().getCurrentUserId();

        if (signRequest != null) {
            signRequest.cancel();
        }

        if (userId != "") {
            if (idCard1Uri == null || idCard2Uri == null || idCard3Uri == null) {
                CustomToast.makeText(getHostActivityContext(), "照片上传不能为空", 2000).show();
                return;
            }

            showProgress("信息上传中...",true);

            signRequest = ApiClient.getInstance().cosSignature(userId, "1", new ApiCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    int state = response.optInt("state");
                    if (state == 0) {
                        CosSignature signature = (CosSignature) AppUtils.fromJson(
                                response.optString("data"), CosSignature.class);
                        if (signature != null) {
                            uploadImages(signature.signature);
                        }
                    } else {
                        // A non-zero state shows its mapped message and reuses onError with null,
                        // which dismisses the dialog and clears signRequest but skips the network
                        // error display.
                        String message = ErrorMessages.getErrorMessage(state, getAppContext());
                        CustomToast.makeText(getHostActivityContext(), message, 2000).show();
                        onError((VolleyError) null);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    cancelDialog(progressDialog);

                    if (signRequest != null) {
                        signRequest.cancel();
                        signRequest = null;
                    }

                    if (error != null) {
                        showNetworkError(error);
                    }
                }
            });

            ApiClient.addRequest(signRequest);


        }
    }


    /**
     * The card Uris come from Uri.fromFile, so URI.create turns each back into a File. Each name
     * is replaced by its compressed form, then three uploads into the idcard folder are started,
     * all with the same signature.
     */
    private void uploadImages(String signature) {
        File idCard1File=new File(URI.create(idCard1Uri.toString()));
        File idCard2File=new File(URI.create(idCard2Uri.toString()));
        File idCard3File=new File(URI.create(idCard3Uri.toString()));

        //将图片名压缩
        idCard1Name=compressName(idCard1Name);
        idCard2Name=compressName(idCard2Name);
        idCard3Name=compressName(idCard3Name);

        uploadFile(signature,idCard1File,"idcard",idCard1Name);
        uploadFile(signature,idCard2File,"idcard",idCard2Name);
        uploadFile(signature,idCard3File,"idcard",idCard3Name);
    }

    /**
     * Runs once all three uploads have succeeded and sends the compressed card names with the
     * phone number. Only state 0 counts as success: it dismisses the dialog and hands control to
     * the listener, while any other state shows a retry toast.
     */
    private void uploadInfo() {
        userId=HkApplication.getInstance().getCurrentUserId();

        if(uploadRequest!=null){
            uploadRequest.cancel();
        }

        if (userId != "") {
            uploadRequest=ApiClient.getInstance().authApply(userId, idCard1Name,idCard2Name,
                    idCard3Name,phoneNumber, new ApiCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    String status=response.optInt("state")==0?"success":"fail";
                    boolean flag;
                    if(status.equals("success")){
                        flag=true;
                    }else{
                        flag=false;
                    }

                    if(flag){
                        cancelDialog(progressDialog);
                        listener.onAlreadyIdentified();
                    }
                    else{
                        CustomToast.makeText(getHostActivityContext(),"资料上传失败，请重新上传！",2000).show();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    Log.e("IdentifyInfoFragment",error.toString());

                    // A network failure logs the error, closes the dialog and shows the same retry
                    // toast as a failed state.
                    cancelDialog(progressDialog);
                    CustomToast.makeText(getHostActivityContext(),"资料上传失败，请重新上传！",2000).show();
                }
            });
            ApiClient.addRequest(uploadRequest);
        }
    }


    // 将图片名转换后截取16位作为文件名
    private String compressName(String originName){
        // Keeps 16 digest characters and adds ".png": a 32-character digest takes indexes 8 to 23,
        // one of 24 or fewer takes indexes 0 to 15, so the name is 20 characters; a digest shorter
        // than 16 would make substring throw.
        String encryptName = AppUtils.digest(originName);
        String compressName;
        if(encryptName.length()>24){
            compressName =encryptName.substring(8, 24);
            compressName =compressName+".png";
        }else{
            compressName =encryptName.substring(0, 16);
            compressName =compressName+".png";
        }
        return compressName;
    }

    /**
     * Runs the upload on an AsyncTask's background thread to the path "/" + folder + "/" + name,
     * such as /idcard/ plus the 20-character compressed name. The outcome reaches onUploadResult
     * through the uploader callback, not onPostExecute.
     */
    private void uploadFile(String signature,File file,String Folder,String compressName) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... params) {
                uploader.upload(file.getAbsolutePath(), "/" +Folder+ "/" + compressName, signature, true);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.execute();
    }

    @Override
    public boolean handleUiMessage(Message msg, int what, boolean uiReady) {
        // Codes 6 and 7 are the ones onUploadResult sends. Each success raises uploadCount, and
        // the third resets it and sends the application; a failure resets the count, closes the
        // dialog and shows a toast. Every message still goes on to the base handler.
        switch (what) {
            case 6:
                uploadCount++;
                if(uploadCount==3){
                    uploadCount=0;
                    uploadInfo();
                }
                break;

            case 7:
                uploadCount=0;
                progressDialog.dismiss();
                CustomToast.makeText(getHostActivityContext(),"网络不稳定，请稍后上传",2000).show();
                break;
        }

        return super.handleUiMessage(msg, what, uiReady);
    }

    /**
     * Maps a card layout to its image view; any other view leaves the current target unchanged.
     */
    private void selectIdCardView(View view) {
        if (view == idCard1Layout) {
            currentImageView = idCard1Image;
        } else if (view == idCard2Layout) {
            currentImageView = idCard2Image;
        } else if (view == idCard3Layout) {
            currentImageView = idCard3Image;
        }
    }

    private void showPhotoPopup() {
        // The popup is built once with the application context and reused; it is shown at the
        // bottom of the root layout, and this fragment receives its camera, gallery and cancel
        // choices.
        if (cameraPopup == null) {
            cameraPopup = new PhotoSourcePopup(getAppContext());
        }

        cameraPopup.showAtLocation((View) findViewByIdCompat(R.id.ll_identify_info),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        cameraPopup.setListener(this);
    }

    @TargetApi(23)
    private void requestStoragePermission() {
        int hasPermission1 = getHostActivityContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasPermission2 = getHostActivityContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

        // Both storage permissions are requested together with code 5 when either is missing;
        // nothing is asked when both are granted.
        if (hasPermission1 != PackageManager.PERMISSION_GRANTED ||
                hasPermission2 != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
        }
    }

    @TargetApi(23)
    private void requestCameraPermission() {
        int hasPermission = getHostActivityContext().checkSelfPermission(Manifest.permission.CAMERA);

        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // Code 2 is answered in onRequestPermissionsResult by starting the capture.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
        }
    }


    /**
     * Creates the file that the camera or crop output is written to, and binds a fresh name to the
     * selected card. It must run before captureFromCamera, which puts photoUri in the intent.
     */
    private void createTempImageFile() {
        File dir=AppUtils.getPhotoDir();

        // The file name is the current time in milliseconds plus ".png". A failed createNewFile is
        // only printed, and photoUri is still set.
        tempFile = new File(dir, System.currentTimeMillis() + ".png");

        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        photoUri = Uri.fromFile(tempFile);

        // Only the card whose image view is current gets a new name, built from the time and the
        // userId field.
        if(currentImageView==idCard1Image) {
            idCard1Name=System.currentTimeMillis()+userId;
        }
        if(currentImageView==idCard2Image){
            idCard2Name=System.currentTimeMillis()+userId;
        }
        if(currentImageView==idCard3Image){
            idCard3Name=System.currentTimeMillis()+userId;
        }
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Code 1: the picked image is cropped into photoUri when it returns.
        startActivityForResult(intent, 1);
    }

    private void captureFromCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera writes its image to photoUri through the output extra, and the result comes
        // back with code 3.
        intent.putExtra("output", photoUri);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery (1) and camera (3) results both go through cropImage with code 4: a gallery pick
        // crops the returned Uri, and a capture crops photoUri in place. Both need photoUri, so
        // nothing happens if createTempImageFile never ran.
        switch (requestCode) {
            case 1:
                if(resultCode == getActivity().RESULT_OK) {
                    if (photoUri != null) {
                        Uri uri = data.getData();

                        if (uri != null) {
                            cropImage(getHostActivityContext(), uri, 4);
                        }
                    }
                }
                break;

            case 3:
                if(resultCode == getActivity().RESULT_OK) {
                    if (photoUri != null) {
                        cropImage(getHostActivityContext(), photoUri, 4);
                    }
                }
                break;

            // The crop result was written to photoUri, so the preview shows that file and the
            // selected card takes it.
            case 4:
                if(resultCode == getActivity().RESULT_OK) {
                    if (photoUri != null) {
                        currentImageView.setImageURI(photoUri);
                        if (currentImageView == idCard1Image) {
                            idCard1Uri = photoUri;
                        }
                        if (currentImageView == idCard2Image) {
                            idCard2Uri = photoUri;
                        }
                        if (currentImageView == idCard3Image) {
                            idCard3Uri = photoUri;
                        }
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A camera grant starts the capture that waited for it. A storage denial only shows a
        // toast. The pick started right after that request is not held back.
        if (requestCode == 2) {
            // Results are read by position in the order requested: index 0 for the camera, and
            // indexes 0 and 1 for write and read storage.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureFromCamera();
            } else {
                CustomToast.makeText(getHostActivityContext(), "请允许获取拍照权限", 2000).show();
            }
        } else if (requestCode == 5) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                CustomToast.makeText(getHostActivityContext(), "请允许获取多媒体读取权限", 2000).show();
            }
        }
    }

    /**
     * Whatever Uri is cropped, the output always goes to photoUri at 800 by 800 in JPEG format,
     * and return-data false asks for the file only. The request code, 4 in every call here, routes
     * the result back to onActivityResult.
     */
    public void cropImage(Context context, Uri uri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "false");
        intent.putExtra("niu_scale", "false");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("output", photoUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCameraClick() {
        cameraPopup.dismiss();
        // On API 23 and above, the storage permission is requested but not awaited. Without the
        // camera permission, the capture starts only once it is granted.
        if (Build.VERSION.SDK_INT >= 23) {
            requestStoragePermission();
            // The temp file is made before the permission check, so a capture started later by a
            // camera grant still finds photoUri set.
            createTempImageFile();
            if (getHostActivityContext().checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
                return;
            }
            captureFromCamera();
        } else {
            createTempImageFile();
            captureFromCamera();
        }
    }

    @Override
    public void onGalleryClick() {
        cameraPopup.dismiss();
        // Both branches create the temp file before the pick, because the gallery result is
        // cropped into photoUri; on API 23 and above the storage request is sent first but not
        // awaited.
        if (Build.VERSION.SDK_INT >= 23) {
            requestStoragePermission();
            createTempImageFile();
            pickFromGallery();
        } else {
            createTempImageFile();
            pickFromGallery();
        }
    }

    @Override
    public void onCancelClick() {
        cameraPopup.dismiss();
    }

    @Override
    public void onUploadResult(int code, String desc) {
        // The result is sent through uiHandler rather than handled here: code 0 becomes message 6,
        // and any other code becomes message 7.
        if (code == 0) {
            uiHandler.sendEmptyMessage(6);
        } else {
            uiHandler.sendEmptyMessage(7);
        }
    }

    /**
     * Implemented by the host activity: onAlreadyIdentified follows an accepted application, and
     * onReturnHome follows a tap on the back header.
     */
    public interface IdentifyInfoListener {
        void onAlreadyIdentified();
        void onReturnHome();
    }
}
