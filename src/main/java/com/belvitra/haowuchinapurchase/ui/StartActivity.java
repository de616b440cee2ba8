/*
 * Runs the launch screen: it asks the release-info service about the installed version code and,
 * unless an update is offered, opens the main screen for a logged-in user or the login screen
 * otherwise. An offered update shows a non-cancelable dialog, either optional (type 1) or forced
 * (type 2). Choosing update downloads an APK to external storage. The installer is launched only
 * if the download's package name and signatures match this app. showGuide is a separate path: a
 * background thread compares the recorded version with the installed one and posts to the handler,
 * which either opens GuideActivity or schedules checkShowMain after delayMillis.
 */
package com.belvitra.haowuchinapurchase.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.AppManagerUtil;
import com.belvitra.dev.utils.SPUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.ui.main.MainActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.LoginActivity;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Arrays;

import okhttp3.Call;

public class StartActivity extends BaseActivity {

    /**
     * Kept as a field so onDestroy can dismiss it and so the download callback can close it once
     * the APK is ready.
     */
    Dialog updateDialog;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage may start activities. msg.what carries either the new version code
     * or -1.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int newversion=msg.what;
            // A positive value means this version has not been recorded yet: with 3 stored and 4
            // installed, what is 4. It is saved so the next launch of version 4 gets -1 and skips
            // the guide.
            if(newversion>0){
                SPUtils.saveRecordVersion(StartActivity.this,newversion);
                Intent intent=new Intent(StartActivity.this, GuideActivity.class);
                startActivity(intent);
                finish();
            }else{
                setEntranceAnimation();
            }
        }
    };
    /**
     * Set by showGuide and read by setEntranceAnimation; it is 0 until showGuide runs.
     */
    private long delayMillis;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        setSwipeBackEnable(false);
        init();
        // The outcome of the release check decides which screen follows.
        checkUpdate();
    }

    private void init() {
    }

    /**
     * The shared-preference read and the version lookup run off the main thread; only the result
     * crosses back, as msg.what, through the handler.
     */
    public void showGuide(long delayMillis){
        this.delayMillis = delayMillis;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int recordVcode=SPUtils.getRecordVersion(StartActivity.this);
                int currentVcode= CommonUtil.getVersionCode(StartActivity.this);
                Message msg=handler.obtainMessage();
                // An equal or older installed code gives -1, which leads to the delayed entry
                // instead of the guide.
                if(currentVcode>recordVcode){
                    msg.what=currentVcode;
                }else{
                    msg.what=-1;
                }
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * checkShowMain is posted on the same handler, so it runs on the main thread after
     * delayMillis.
     */
    private void setEntranceAnimation() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkShowMain();
            }
        }, delayMillis);
    }

    /**
     * Null user data or a false login flag both lead to login. This activity is then finished
     * through AppManagerUtil, so it does not stay behind the next screen.
     */
    private void checkShowMain(){
        UserData userData=UserData.getUserInfo(this);
        if (userData != null && userData.isLoginFlag()) {
            startActivity(new Intent(this, MainActivity.class));
        }else{
            startActivity(new Intent(this, LoginActivity.class));
        }
        AppManagerUtil.getInstance().finishActivity(this);
    }

    /**
     * Every outcome other than an offered update goes to checkShowMain: network error, a reply
     * that is unparsable, not ok or ok without data, or isNeed not "Y". This keeps the splash
     * from stopping. Flags compare case-insensitively, so "y" counts too.
     */
    private void checkUpdate(){
        // The installed code goes to the server as a string parameter along with the platform
        // name.
        int versionCode= CommonUtil.getVersionCode(this);
        OkHttpUtils.get()
                .url(HttpAddress.GETRELEASEINFO)
                .addParams("versionCode", versionCode + "")
                .addParams("os", "android")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        checkShowMain();
                    }

                    @Override
                    public void onResponse(String response) {
                        BaseBean baseBean= CommonUtil.strToBean(response, BaseBean.class);
                        if(baseBean != null && baseBean.isOk() && !TextUtils.isEmpty(baseBean.getData())) {
                            JSONObject jsonObject = JSON.parseObject(baseBean.getData());
                            String isforce= jsonObject.getString("isforce");
                            String isNeed= jsonObject.getString("isNeed");
                            String uri= jsonObject.getString("uri");
                            String updateMessage= jsonObject.getString("updateMessage");
                            // This local holds the server's new version for the dialog title; it
                            // shadows the installed code sent in the request.
                            String versionCode= jsonObject.getString("versionCode");
                            if("Y".equalsIgnoreCase(isNeed)){
                                // A missing isforce reads as null, and equalsIgnoreCase then
                                // returns false, so the update is offered as optional.
                                if ("Y".equalsIgnoreCase(isforce)) {
                                    updateDialog(2,uri,updateMessage,versionCode);
                                } else {
                                    updateDialog(1,uri,updateMessage,versionCode);
                                }
                            }else{
                                checkShowMain();
                            }
                        }else{
                            checkShowMain();
                        }
                    }
                });
    }

    /**
     * type 2 is forced and 1 is optional. The dialog cannot be cancelled, so back cannot skip the
     * choice. Each call replaces the field.
     */
    private void updateDialog(final int type,final String uri,String msg,String versionCode){
        updateDialog=new Dialog(this,R.style.dialog);
        View view=LayoutInflater.from(this).inflate(R.layout.dialog_update, null);
        updateDialog.setContentView(view);
        updateDialog.setCancelable(false);
        TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
        TextView tv_desc = (TextView)view.findViewById(R.id.tv_desc);
        final ProgressBar pb_down = (ProgressBar)view.findViewById(R.id.pb_down);
        Button btn_cancel = (Button)view.findViewById(R.id.btn_cancel);
        Button btn_update = (Button)view.findViewById(R.id.btn_update);

        tv_title.setText("发现新版本 "+versionCode);
        // Only a forced update gets the extra notice appended to the server's message.
        tv_desc.setText(type==2?msg+"(该版本需要强制更新才能正常使用)":msg);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A forced update leaves no way forward: cancel only closes this activity. An
                // optional one carries on as if no update were offered.
                if(type==2){
                    StartActivity.this.finish();
                }else{
                    checkShowMain();
                }
            }
        });
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open while downloading so pb_down can show progress.
                downApk(pb_down,updateDialog,uri);
            }
        });
        try{
            updateDialog.show();
        }catch (Exception e){
            Log.e("devtag",e.getStackTrace().toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity, including after
        // checkShowMain finishes it.
        if(updateDialog!=null){
            updateDialog.dismiss();
        }
    }

    /**
     * The file goes to the external storage root under a name built from the installed version
     * code. Repeated downloads from the same installed version therefore use the same name.
     */
    private void downApk(final ProgressBar pb_down, final Dialog dialog, String url) {
        final int versionCode= CommonUtil.getVersionCode(this);
        String destFileName = "置业顾问"+versionCode+".apk";
        OkHttpUtils
                .post()
                .url(url)
                .build()
                .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), destFileName)
                {
                    @Override
                    public void inProgress(float progress, long total) {
                        // abs and ceil keep the bar non-negative and round any fraction up; a
                        // progress of 1 gives ceil(0.00001) = 1.
                        pb_down.setProgress((int) Math.ceil(Math.abs(progress)/100000));
                    }
                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed download falls through to the normal entry screen; finishing
                        // the activity then lets onDestroy close the dialog.
                        checkShowMain();
                    }
                    @Override
                    public void onResponse(File response) {
                        // A file that fails the package and signature match is deleted, and
                        // startup goes on without installing.
                        if (!isSignedLikeThisApp(response)) {
                            response.delete();
                            checkShowMain();
                            return;
                        }
                        updateDialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.parse("file://" + response.getAbsolutePath()),
                                "application/vnd.android.package-archive");
                        startActivity(intent);
                        finish();
                    }
                });
    }

    /**
     * True only if the file exists, parses as a package with at least one signature, has this
     * app's package name, and its signature array equals the installed app's one element at a
     * time, in order. NameNotFoundException can come only from the lookup of this app's own
     * package.
     */
    private boolean isSignedLikeThisApp(File apk) {
        if (apk == null || !apk.isFile()) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
