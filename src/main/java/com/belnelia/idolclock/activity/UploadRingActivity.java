/*
 * Lets the user pick an audio file through the system picker, shows its display name, then uploads
 * it as multipart data with the star name and an optional nickname. onActivityResult stores the
 * chosen Uri and name. uploadRing checks the form, reads the whole file and posts it, and the
 * network callbacks post back to the UI thread to close the progress dialog and report the result.
 * Success finishes the page, while failure keeps it open so the user can retry.
 */
package com.belnelia.idolclock.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.util.NetUtils;
import com.belnelia.idolclock.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okio.Okio;

/**
 * @Description 上传铃声: 选一个音频文件, 填明星名字和昵称, 发送到 addRingtone
 */
public class UploadRingActivity extends BaseActivity {
    /**
     * onActivityResult matches this request code to recognise the picker's reply.
     */
    private static final int REQUEST_CHOOSE_RING = 1;
    private TextView tv_upload_file_name;
    private EditText et_upload_star_name;
    private EditText et_upload_nickname;
    /**
     * Stays null until a file is picked, and uploadRing refuses to send while it is null.
     */
    private Uri ringUri;
    /**
     * Sent as the upload's file name. It can be null when the Uri has neither a display name nor a
     * last path segment.
     */
    private String ringFileName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_ring);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("上传铃声页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("上传铃声页面");
    }

    @Override
    protected String getToolBarTitle() {
        return "上传铃声";
    }

    @Override
    protected boolean isVisibilityRightBtn() {
        return false;
    }

    @Override
    protected String getRightBtnTitle() {
        return null;
    }

    @Override
    protected void rightBtnOnClick() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_upload_file_name = findViewById(R.id.tv_upload_file_name);
        et_upload_star_name = findViewById(R.id.et_upload_star_name);
        et_upload_nickname = findViewById(R.id.et_upload_nickname);
        findViewById(R.id.btn_upload_choose_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                // CATEGORY_OPENABLE limits the picker to content that openInputStream can read as
                // a stream.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_CHOOSE_RING);
            }
        });
        findViewById(R.id.btn_upload_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadRing();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves any earlier choice unchanged.
        if (requestCode == REQUEST_CHOOSE_RING && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            ringUri = data.getData();
            ringFileName = getFileName(ringUri);
            tv_upload_file_name.setText(ringFileName);
        }
    }

    /**
     * Prefers the provider's DISPLAY_NAME column, e.g. "早安.mp3". It falls back to the Uri's last
     * path segment when the query returns no row, lacks the column or gives an empty name.
     */
    private String getFileName(Uri uri) {
        String name = null;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (cursor.moveToFirst() && index >= 0) name = cursor.getString(index);
            cursor.close();
        }
        return TextUtils.isEmpty(name) ? uri.getLastPathSegment() : name;
    }

    private void uploadRing() {
        String starName = et_upload_star_name.getText().toString().trim();
        // The file is checked before the star name, so when both are missing only the file prompt
        // appears.
        if (ringUri == null) {
            ToastUtils.show("请选择铃声文件");
            return;
        }
        if (TextUtils.isEmpty(starName)) {
            ToastUtils.show("请填写明星名字");
            return;
        }
        byte[] fileData;
        try {
            InputStream in = getContentResolver().openInputStream(ringUri);
            // The whole file is held in memory as one byte array for the request body.
            fileData = Okio.buffer(Okio.source(in)).readByteArray();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("读取铃声文件失败");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("name", starName);
        // The nickname is optional and is sent even when empty.
        params.put("nickname", et_upload_nickname.getText().toString().trim());
        showProgressDialog();
        // The file travels in the multipart part named "file". Both callbacks must dismiss the
        // dialog shown just before this call.
        NetUtils.getInstance().upLoadFileAsynToNet(AidouConfig.addRingtone(), params, "file",
                ringFileName, fileData, new NetUtils.MyNetCall() {
                    @Override
                    public void success(Call call, Response response) {
                        // The status is read before the response is closed. isSuccessful is true
                        // only for codes 200 to 299, so an HTTP error still arrives here, with ok
                        // false.
                        final boolean ok = response.isSuccessful();
                        response.close();
                        // The dialog and toasts are touched only inside runOnUiThread, so this
                        // works whichever thread NetUtils calls back on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                if (ok) {
                                    ToastUtils.show("上传成功");
                                    finish();
                                } else {
                                    ToastUtils.show("上传失败");
                                }
                            }
                        });
                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        // Failures that NetUtils reports with an IOException end here, and the
                        // message asks the user to check the network.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                ToastUtils.show("上传失败，请检查网络");
                            }
                        });
                    }
                });
    }
}
