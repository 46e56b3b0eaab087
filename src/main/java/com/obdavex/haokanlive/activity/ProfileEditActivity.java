/*
 * Shows the signed-in user's profile for editing and saves it to the server. onCreate reads a
 * UserInfo from the intent, fills the rows and wires them up. Each row opens a picker or a
 * text-editing screen, and every choice is written straight into userInfo. Save first asks the
 * server for an upload signature. If the avatar is a local file, two resized copies are uploaded,
 * and only when both report success is the profile submitted, with the avatar replaced by the
 * uploaded file name. Upload results come back as handler messages, and pendingUploads counts them
 * across the two uploads.
 */
package com.obdavex.haokanlive.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.accountim.CosUploader;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.model.CosSignature;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserInfo;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.TextViewWithFont;
import com.obdavex.haokanlive.view.widget.TimePickerView;
import com.obdavex.haokanlive.view.widget.OptionPickerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息编辑
 *
 */
public class ProfileEditActivity extends HkActivity implements View.OnClickListener, CosUploader.UploadCallback {
    public static final String TAG = ProfileEditActivity.class.getSimpleName();
    // topbar
    private RelativeLayout backLayout;
    private TextView saveView;
    // 头像设置
    private RelativeLayout avatarLayout;
    private SimpleDraweeView avatarView;
    // 昵称设置
    private RelativeLayout nicknameLayout;
    private TextViewWithFont nicknameText;
    // 年龄设置
    private RelativeLayout ageLayout;
    private TextViewWithFont ageText;
    // 性别设置
    private RelativeLayout genderLayout;
    private TextViewWithFont genderText;
    // 情感状态
    private RelativeLayout emotionLayout;
    private TextViewWithFont emotionText;
    // 家乡设置
    private RelativeLayout homeLayout;
    private TextViewWithFont homeText;
    // 职业设置
    private RelativeLayout careerLayout;
    private TextViewWithFont careerText;
    // 个性签名设置
    private LinearLayout signLayout;
    private TextViewWithFont signText;
    // 时间选择控件
    private TimePickerView birthdayPicker;
    // 日期计算
    private Calendar calendar;
    // 性别选择控件
    private OptionPickerView genderPicker;
    // 情感选择控件
    private OptionPickerView emotionPicker;
    // 添加城市数据
    private JSONObject cityData;
    /**
     * Parallel lists for the city picker, kept in step by parseCityList: index i of provinces
     * matches cities.get(i) and districts.get(i), and index j inside those lists matches the j-th
     * city of that province.
     */
    private ArrayList<String> provinces = new ArrayList<String>();
    private ArrayList<ArrayList<String>> cities = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> districts = new ArrayList<ArrayList<ArrayList<String>>>();
    // 城市选择控件
    private OptionPickerView cityPicker;
    // 保存用户信息
    private UserInfo userInfo;
    // 签名请求
    private Request signatureRequest;
    // profile请求
    private Request profileRequest;
    // 图片保存名称
    private String avatarFileName;
    // 已完成的上传数
    private int pendingUploads = 0;
    // uploader
    private CosUploader uploader;
    // handler messages
    private static final int MESSAGE_ONE_DONE = 5;
    private static final int MESSAGE_FAIL = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco has to be set up before the layout is inflated, because the layout holds a
        // SimpleDraweeView.
        Fresco.initialize(this);
        setContentView(R.layout.activity_profile_edit);
        bindViews();
        // Every picker callback and result handler writes into this object. When it is missing, no
        // click listeners are set, so none of those paths can run against a null userInfo.
        userInfo = (UserInfo) getIntent().getSerializableExtra("user_info");
        if (userInfo != null) {
            fillUserInfo(userInfo);
            setClickListeners();
        }
        // The activity is its own upload callback, so each upload ends in onUploadResult.
        uploader = new CosUploader(this, this);
    }

    private void setClickListeners() {
        backLayout.setOnClickListener(this);
        saveView.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        emotionLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        careerLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
    }

    private void fillUserInfo(UserInfo info) {
        String avatar = info.avatar;
        if (avatar != null) {
            // A bare server path is turned into a full URL by ApiClient.avatarUrl. An http URL, or
            // a file URI left by AvatarEditActivity, is loaded as it is.
            if (!avatar.startsWith("http") && !avatar.startsWith("file")) {
                avatarView.setImageURI(ApiClient.avatarUrl(info.avatar));
            } else {
                avatarView.setImageURI(info.avatar);
            }
        }
        nicknameText.setText(info.nickname);
        // info.age holds a timestamp, not an age; only its year is used, so the age shown ignores
        // month and day (born late 1990 shows the same as born early 1990). An empty or null value
        // leaves the age unset; any other non-numeric value throws here.
        if (info.age != null && !info.age.isEmpty()) {
            String birthdate = AppUtils.formatTime("yyyy", Long.parseLong(info.age));
            int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthdate);
            ageText.setText(age + "");
        }
        setGenderText(info.sex);
        setEmotionText(info.emotion);
        homeText.setText(info.city);
        careerText.setText(info.career);
        signText.setText(info.signature);
    }

    private void setEmotionText(String emotion) {
        emotionText.setText(AppUtils.getEmotionText(emotion));
    }

    private void setGenderText(String gender) {
        // Codes match the gender picker's list order (0, 1, 2). Any other value, including null,
        // leaves the text as it was.
        if ("0".equals(gender)) {
            genderText.setText("未知");
        } else if ("1".equals(gender)) {
            genderText.setText("男");
        } else if ("2".equals(gender)) {
            genderText.setText("女");
        }
    }

    private void bindViews() {
        backLayout = (RelativeLayout) findView(R.id.rl_head_back);
        saveView = (TextView) findView(R.id.profile_edit_header_save);
        avatarLayout = (RelativeLayout) findView(R.id.rl_profile_edit_head);
        avatarView = (SimpleDraweeView) findView(R.id.iv_profile_edit_head);
        nicknameLayout = (RelativeLayout) findView(R.id.rl_profile_edit_nick_name);
        nicknameText = (TextViewWithFont) findView(R.id.tv_profile_edit_nick_name);
        ageLayout = (RelativeLayout) findView(R.id.rl_profile_edit_age);
        ageText = (TextViewWithFont) findView(R.id.tv_profile_edit_age);
        genderLayout = (RelativeLayout) findView(R.id.rl_profile_edit_gender);
        genderText = (TextViewWithFont) findView(R.id.tv_profile_edit_gender);
        emotionLayout = (RelativeLayout) findView(R.id.rl_profile_edit_state);
        emotionText = (TextViewWithFont) findView(R.id.tv_profile_edit_state);
        homeLayout = (RelativeLayout) findView(R.id.rl_profile_home);
        homeText = (TextViewWithFont) findView(R.id.tv_profile_edit_home);
        careerLayout = (RelativeLayout) findView(R.id.rl_profile_edit_career);
        careerText = (TextViewWithFont) findView(R.id.tv_profile_edit_career);
        signLayout = (LinearLayout) findView(R.id.ll_profile_edit_sign);
        signText = (TextViewWithFont) findView(R.id.tv_profile_edit_sign);
        birthdayPicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        calendar = Calendar.getInstance();
        // Birth years can be picked from 100 years ago up to the current year.
        birthdayPicker.setYearRange(calendar.get(Calendar.YEAR) - 100, calendar.get(Calendar.YEAR));
        birthdayPicker.setSelectedDate(new Date());
        birthdayPicker.setCyclic(false);
        birthdayPicker.setLabelVisible(true);
        birthdayPicker.setTitle("出生日期");
        birthdayPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Date.getYear counts from 1900 and getMonth counts from 0, so both are shifted to
                // get calendar numbers (a raw month of 2 becomes 3).
                @SuppressWarnings("deprecation")
                int year = date.getYear() + 1900;
                @SuppressWarnings("deprecation")
                int month = date.getMonth() + 1;
                @SuppressWarnings("deprecation")
                int day = date.getDate();
                // Age is a plain year difference against the calendar captured in bindViews, so
                // the month and day don't count.
                int age = calendar.get(Calendar.YEAR) - year;
                String data = AppUtils.formatMonthDay(month, day);
                ageText.setText(age + "岁 " + data);
                // The birthday is stored as a timestamp string in userInfo.age, the form
                // fillUserInfo parses back with Long.parseLong.
                String unix = AppUtils.dateToTimestamp(year + "-" + month + "-" + day);
                userInfo.age = String.valueOf(unix);
            }
        });
        genderPicker = new OptionPickerView<>(this);
        genderPicker.setTitle("性别");
        ArrayList<String> genderList = new ArrayList<String>();
        genderList.add("未知");
        genderList.add("男");
        genderList.add("女");
        genderPicker.setItems(genderList);
        genderPicker.setCyclic(false);
        genderPicker.setSelectedIndex(0);
        genderPicker.setOnOptionSelectListener(new OptionPickerView.OnOptionSelectListener() {
            @Override
            public void onOptionSelect(int options1, int option2, int options3) {
                // The picked index is used directly as the gender code, so index 2 gives "2",
                // which setGenderText shows as the third label.
                setGenderText(options1 + "");
                String gender = String.valueOf(options1);
                userInfo.sex = gender;
            }
        });
        emotionPicker = new OptionPickerView<>(this);
        emotionPicker.setTitle("情感状况");
        ArrayList<String> emotion = new ArrayList<String>();
        emotion.add("保密");
        emotion.add("单身");
        emotion.add("恋爱中");
        emotion.add("已婚");
        emotion.add("同性");
        emotionPicker.setItems(emotion);
        emotionPicker.setCyclic(false);
        emotionPicker.setSelectedIndex(0);
        emotionPicker.setOnOptionSelectListener(new OptionPickerView.OnOptionSelectListener() {
            @Override
            public void onOptionSelect(int options1, int options2, int options3) {
                // The emotion code is the index in the list above, so list order must stay in step
                // with AppUtils.getEmotionText.
                setEmotionText(options1 + "");
                userInfo.emotion = String.valueOf(options1);
            }
        });
        cityPicker = new OptionPickerView<>(this);
        // The city JSON is read and parsed on the main thread here, before the picker gets its
        // data.
        loadCityData();
        parseCityList();
        cityPicker.setPickerData(provinces, cities, districts, true);
        cityPicker.setTitle("选择城市");
        cityPicker.setCyclic(false, false, false);
        cityPicker.setSelectedIndexes(0, 0, 0);
        cityPicker.setOnOptionSelectListener(new OptionPickerView.OnOptionSelectListener() {
            @Override
            public void onOptionSelect(int options1, int options2, int options3) {
                // The shown text joins all three names, so placeholder " " entries show up as
                // spaces.
                String tx = provinces.get(options1) +
                        cities.get(options1).get(options2) +
                        districts.get(options1).get(options2).get(options3);
                homeText.setText(tx);
                // When the district slot is the " " placeholder, only the province name is saved.
                // Otherwise the city name is saved. A district name is never stored in
                // userInfo.city.
                if (" ".equals(districts.get(options1).get(options2).get(options3))) {
                    userInfo.city = provinces.get(options1);
                } else {
                    userInfo.city = cities.get(options1).get(options2);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backLayout) {
            finish();
        } else if (v == saveView) {
            // Passes true to showProgressDialog along with the message.
            showProgressDialog("正在保存个人信息...", true);
            // Saving always starts with a signature request, even when no avatar upload is needed;
            // the dialog is dismissed on signature failure, in submitProfile's callbacks or on
            // upload failure.
            requestCosSignature();
        } else if (v == avatarLayout) {
            Intent intent = new Intent(getActivityContext(), AvatarEditActivity.class);
            intent.putExtra("avatar_uri", userInfo.avatar);
            // Request codes 1 to 4 match the cases in onActivityResult.
            startActivityForResult(intent, 1);
        } else if (v == nicknameLayout) {
            Intent intent = new Intent(getActivityContext(), TextEditActivity.class);
            intent.putExtra("text_title", "修改昵称");
            intent.putExtra("text_content", nicknameText.getText());
            // The limit passed to the editor differs per field: 8 for the nickname, 10 for the
            // career, 32 for the signature.
            intent.putExtra("text_limit", 8);
            startActivityForResult(intent, 2);
        } else if (v == ageLayout) {
            birthdayPicker.show();
        } else if (v == genderLayout) {
            genderPicker.show();
        } else if (v == emotionLayout) {
            emotionPicker.show();
        } else if (v == homeLayout) {
            cityPicker.show();
        } else if (v == careerLayout) {
            Intent intent = new Intent(getActivityContext(), TextEditActivity.class);
            intent.putExtra("text_title", "职业");
            intent.putExtra("text_content", careerText.getText());
            intent.putExtra("text_limit", 10);
            startActivityForResult(intent, 3);
        } else if (v == signLayout) {
            Intent intent = new Intent(getActivityContext(), TextEditActivity.class);
            intent.putExtra("text_title", "个性签名");
            intent.putExtra("text_content", signText.getText());
            intent.putExtra("text_limit", 32);
            startActivityForResult(intent, 4);
        }
    }

    private void requestCosSignature() {
        // A save tapped again replaces any signature request still in flight.
        if (signatureRequest != null) {
            signatureRequest.cancel();
        }
        if (userInfo != null) {
            signatureRequest = ApiClient.getInstance().cosSignature(userInfo.uid, "1", new ApiCallback<JSONObject>() {
                @Override
                public void onError(VolleyError error) {
                    cancelDialog(mProgressDialog);
                    if (signatureRequest != null) {
                        signatureRequest.cancel();
                        signatureRequest = null;
                    }
                    if (error != null) {
                        dealWithVolleyError(error);
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // A state of 0 means success. Any other state shows the mapped message, then
                    // goes through onError(null), which closes the dialog and clears the request
                    // without the Volley error handling.
                    final int state = response.optInt("state");
                    if (state == 0) {
                        //解析数据
                        final String data = response.optString("data");
                        CosSignature signature = (CosSignature) AppUtils.fromJson(data, CosSignature.class);
                        if (signature != null) {
                            // The signature is handed on to uploadAvatarFiles, which either
                            // uploads or submits straight away.
                            uploadAvatarFiles(signature.signature);
                        }
                    } else {
                        String errorMessage = ErrorMessages.getErrorMessage(state, getApplicationContext());
                        CustomToast.makeText(getActivityContext(), errorMessage, 2000).show();
                        onError(null);
                    }
                }
            });
            ApiClient.addRequest(signatureRequest);
        }
    }

    private void uploadAvatarFiles(String signature) {
        // Only a file URI, which is set after a local avatar edit, needs uploading. A remote or
        // relative avatar is already on the server, so the profile is submitted at once.
        if (userInfo.avatar != null && userInfo.avatar.startsWith("file")) {
            File originAvatar = new File(URI.create(userInfo.avatar));
            File avatarDir = AppUtils.getCacheDir();
            final File smallAvatar = new File(avatarDir, System.currentTimeMillis() + "small.png");
            final File bigAvatar = new File(avatarDir, System.currentTimeMillis() + "big.png");
            // The remote name is hashed from the time and uid. With a usual 32-character hex
            // digest, characters 8 to 23 are kept, giving 16 hex characters plus ".png". Shorter
            // digests use the first 16.
            avatarFileName = System.currentTimeMillis() + userInfo.uid;
            String md5Name = AppUtils.md5(avatarFileName);
            if (md5Name.length() > 24) {
                avatarFileName = md5Name.substring(8, 24) + ".png";
            } else {
                avatarFileName = md5Name.substring(0, 16) + ".png";
            }
            // The small copy is 120 by 120 and the large one 640 by 640. Both go up under the same
            // file name, in the folders "avatar" and "cover".
            AppUtils.compressImage(originAvatar.getAbsolutePath(), smallAvatar.getAbsolutePath(), 120, 120);
            AppUtils.compressImage(originAvatar.getAbsolutePath(), bigAvatar.getAbsolutePath(), 640, 640);
            // The counter is reset before the pair starts, so results from an earlier attempt are
            // not counted.
            pendingUploads = 0;
            uploadFile(signature, smallAvatar, "avatar", avatarFileName);
            uploadFile(signature, bigAvatar, "cover", avatarFileName);
        } else {
            submitProfile();
        }
    }

    private void uploadFile(final String signature, final File file, final String folder, final String fileName) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The upload runs off the main thread, and its outcome arrives later through
                // onUploadResult, not through this task's return value.
                uploader.upload(file.getAbsolutePath(), "/" + folder + "/" + fileName, signature, true);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        }.execute();
    }

    private void submitProfile() {
        if (profileRequest != null) {
            profileRequest.cancel();
        }
        // Sends every editable field from userInfo. At this point the avatar is either the
        // unchanged server value or the uploaded file name set in handleUiMessage.
        profileRequest = ApiClient.getInstance().updateUserInfo(
                userInfo.uid,
                null,
                userInfo.nickname,
                userInfo.avatar,
                userInfo.city,
                userInfo.sex,
                userInfo.age,
                userInfo.emotion,
                userInfo.career,
                userInfo.signature,
                new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {
                        cancelDialog(mProgressDialog);
                        if (profileRequest != null) {
                            profileRequest.cancel();
                            profileRequest = null;
                        }
                        if (error != null) {
                            dealWithVolleyError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // The dialog is closed for both outcomes. The non-zero branch then calls
                        // onError(null), which closes it again and drops the request.
                        cancelDialog(mProgressDialog);
                        final int state = response.optInt("state");
                        if (state == 0) {
                            // Only the nickname, avatar and gender are copied into the cached
                            // current user. The other fields are sent to the server but not cached
                            // here, and the screen stays open.
                            User user = HkApplication.getInstance().getCurrentUser();
                            user.nickname = userInfo.nickname;
                            user.avatar = userInfo.avatar;
                            user.gender = userInfo.sex;
                            HkApplication.getInstance().setUser(user);
                            CustomToast.makeText(getActivityContext(), "用户信息更新成功", 2000).show();
                        } else {
                            String message = ErrorMessages.getErrorMessage(state, getApplicationContext());
                            CustomToast.makeText(getActivityContext(), message, 2000).show();
                            onError(null);
                        }
                    }
                });
        ApiClient.addRequest(profileRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; a missing data intent is what skips a case.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    // The returned path becomes the new avatar, and it is uploaded at the next
                    // save because it starts with "file".
                    String avatarPath = data.getStringExtra("avatar_edit_result");
                    if (avatarPath != null) {
                        avatarView.setImageURI(Uri.parse(avatarPath));
                        userInfo.avatar = avatarPath;
                    }
                }
                break;
            case 2:
                if (data != null) {
                    String nickname = data.getStringExtra("nickname_result");
                    if (nickname != null) {
                        nicknameText.setText(nickname);
                        userInfo.nickname = nickname;
                    }

                }
                break;
            case 3:
                if (data != null) {
                    // The career and signature editors reply under the same "nickname_result" key
                    // as the nickname editor.
                    String career = data.getStringExtra("nickname_result");
                    if (career != null) {
                        careerText.setText(career);
                        userInfo.career = career;
                    }
                }
                break;
            case 4:
                if (data != null) {
                    String signature = data.getStringExtra("nickname_result");
                    if (signature != null) {
                        signText.setText(signature);
                        userInfo.signature = signature;
                    }
                }
                break;
        }
    }

    // 加载城市数据
    private void loadCityData() {
        // Any read or parse failure is only printed, which leaves cityData null.
        try {
            ByteArrayOutputStream cityJson = new ByteArrayOutputStream();
            InputStream is = getAssets().open("city.json");
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                // Bytes are collected whole and decoded once, so multi-byte UTF-8 characters
                // split across chunks stay intact.
                cityJson.write(buffer, 0, length);
            }
            is.close();
            cityData = new JSONObject(cityJson.toString("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析城市列表
    private void parseCityList() {
        try {
            JSONArray listArr = cityData.getJSONArray("citylist");
            for (int i = 0; i < listArr.length(); i++) {
                JSONObject province = listArr.getJSONObject(i);
                String pname = province.getString("p");
                provinces.add(pname);
                JSONArray cityArr;
                try {
                    cityArr = province.getJSONArray("c");
                } catch (Exception ex) {
                    ArrayList<String> citiesNames = new ArrayList<String>();
                    citiesNames.add(" ");
                    ArrayList<ArrayList<String>> citiesDistricts = new ArrayList<ArrayList<String>>();
                    ArrayList<String> districtNames = new ArrayList<String>();
                    districtNames.add(" ");
                    citiesDistricts.add(districtNames);
                    cities.add(citiesNames);
                    districts.add(citiesDistricts);
                    continue;
                }
                ArrayList<String> citiesNames = new ArrayList<String>();
                ArrayList<ArrayList<String>> citiesDistricts = new ArrayList<ArrayList<String>>();
                for (int j = 0; j < cityArr.length(); j++) {
                    JSONObject cityObj = cityArr.getJSONObject(j);
                    String cname = cityObj.getString("n");
                    citiesNames.add(cname);
                    JSONArray districtArr;
                    try {
                        districtArr = cityObj.getJSONArray("a");
                    } catch (Exception exx) {
                        ArrayList<String> districtNames = new ArrayList<String>();
                        districtNames.add(" ");
                        citiesDistricts.add(districtNames);
                        continue;
                    }
                    ArrayList<String> districtNames = new ArrayList<String>();
                    for (int k = 0; k < districtArr.length(); k++) {
                        JSONObject districtObj = districtArr.getJSONObject(k);
                        String districtName = districtObj.getString("s");
                        districtNames.add(districtName);
                    }
                    citiesDistricts.add(districtNames);
                }
                cities.add(citiesNames);
                districts.add(citiesDistricts);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The raw JSON is no longer needed once the three lists are built, so the reference is
        // dropped.
        cityData = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Volley requests stops their callbacks from touching views and dialogs
        // after the activity is gone.
        if (signatureRequest != null) {
            signatureRequest.cancel();
            signatureRequest = null;
        }
        if (profileRequest != null) {
            profileRequest.cancel();
            profileRequest = null;
        }
    }


    @Override
    public boolean handleUiMessage(Message msg, int what, boolean pendingMessages) {
        switch (what) {
            case MESSAGE_ONE_DONE:
                // Each success adds one. On the second, the avatar changes from the local file URI
                // to the uploaded file name, then the profile is submitted.
                pendingUploads++;
                if (pendingUploads == 2) {
                    pendingUploads = 0;
                    userInfo.avatar = avatarFileName;
                    submitProfile();
                }
                break;
            case MESSAGE_FAIL:
                // The counter is reset when the next pair of uploads starts.
                mProgressDialog.dismiss();
                CustomToast.makeText(getActivityContext(), "网络不稳定，请稍后上传", 2000).show();
                break;
        }
        // The base class sees every message after the cases here.
        return super.handleUiMessage(msg, what, pendingMessages);
    }

    @Override
    public void onUploadResult(int err, String url) {
        // An err of 0 is success. Both outcomes go through mHandler as messages, not handled in
        // this callback.
        if (err == 0) {
            mHandler.sendEmptyMessage(MESSAGE_ONE_DONE);
        } else {
            mHandler.sendEmptyMessage(MESSAGE_FAIL);
        }
    }
}
