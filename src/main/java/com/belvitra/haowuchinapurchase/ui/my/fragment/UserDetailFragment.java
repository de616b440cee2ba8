/*
 * Shows the signed-in user's profile and lets the user change gender and avatar. Views are filled
 * by setValue from a UserInfoBean in the host activity's intent, and again from any UserInfoBean
 * posted on the default EventBus. A gender pick goes straight to the server. An avatar from the
 * gallery or camera is resolved to a local file, uploaded, and the returned file key is then
 * registered as the user's picture. After each successful change the UserBiz cached user is
 * updated, saved and posted, which refreshes this screen through its own subscriber.
 */
package com.belvitra.haowuchinapurchase.ui.my.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvitra.dev.ui.BaseFragment;
import com.belvitra.dev.utils.AppManagerUtil;
import com.belvitra.dev.utils.ImageloaderUtil;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.dev.widget.ActionSheetDialog;
import com.belvitra.haowuchinapurchase.BelvitraApplication;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.bean.response.UserInfoBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.LoginActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.user.ActivityMyQRCode;
import com.belvitra.haowuchinapurchase.ui.my.activity.user.ActivityUpdateName;
import com.belvitra.haowuchinapurchase.ui.my.activity.user.ActivityUpdatePwd;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.DialogLoading;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.utils.UserBiz;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserDetailFragment extends BaseFragment implements View.OnClickListener, ActionSheetDialog.OnSheetItemClickListener {

    private ImageView img_head;
    private TextView tv_userName;
    private TextView tv_sex;
    private TextView tv_phone;
    /**
     * Loading dialog shared by the two avatar steps: postFileImg creates and shows it, and either
     * its own failure paths or postUpdate's callbacks dismiss it.
     */
    private Dialog dialog;

    public static UserDetailFragment getInstance(){
        UserDetailFragment fragment=new UserDetailFragment();
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_userinfo,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

    }

    /**
     * Five rows route taps to onClick(View). The TextView lookups must come before initData,
     * because setValue writes into them.
     */
    private void initView(View view) {
        view.findViewById(R.id.rl_headimg).setOnClickListener(this);
        view.findViewById(R.id.rl_update_name).setOnClickListener(this);
        view.findViewById(R.id.rl_update_sex).setOnClickListener(this);
        view.findViewById(R.id.rl_update_pwd).setOnClickListener(this);
        view.findViewById(R.id.rl_my_qr_code).setOnClickListener(this);
        img_head= (ImageView) view.findViewById(R.id.img_head);
        tv_userName= (TextView) view.findViewById(R.id.tv_userName);
        tv_sex= (TextView) view.findViewById(R.id.tv_sex);
        tv_phone= (TextView) view.findViewById(R.id.tv_phone);

        initData();
    }



    /**
     * Reads the Serializable extra "userinfoBean" from the host activity's intent. If it is
     * absent, setValue does nothing and the layout's defaults stay.
     */
    private void initData() {
        UserInfoBean userInfoBean= (UserInfoBean) getActivity().getIntent().getSerializableExtra("userinfoBean");
        setValue(userInfoBean);

    }

    /**
     * Gender codes "0", "1" and "2" pick both the label and the placeholder avatar. A null bean
     * leaves every view untouched.
     */
    private void setValue(UserInfoBean userInfoBean) {
        if (userInfoBean!=null){
            String gender=userInfoBean.getGender();
            // For any other gender value, tv_sex keeps its previous text and the placeholder falls
            // back to the man image.
            int default_img=R.mipmap.default_head_man;
            if ("0".equals(gender)){
                default_img=R.mipmap.default_head_man;
                tv_sex.setText(getString(R.string.str_xml_sex_man));
            }else if ("1".equals(gender)){
                default_img=R.mipmap.default_head_woman;
                tv_sex.setText(getString(R.string.str_xml_sex_woman));
            }else if ("2".equals(gender)){
                default_img=R.mipmap.default_head_hide;
                tv_sex.setText(getString(R.string.str_xml_sex_secrecy));
            }
            // The placeholder chosen above goes to ImageloaderUtil, and picUrl is loaded into
            // img_head.
            ImageloaderUtil.normalLoad(getActivity(),img_head,userInfoBean.getPicUrl(),360,default_img);
            tv_userName.setText(userInfoBean.getUserName());
            tv_phone.setText(getPhone(userInfoBean.getPhone()));
        }
    }

    /**
     * Masks the middle four digits only when the number is exactly 11 characters: "12345678901"
     * keeps substring(0,3) "123" and substring(7) "8901", giving "123****8901". Null or empty
     * gives "", and any other length is returned unchanged.
     */
    private String getPhone(String clientPhoen) {
        String str_phone=clientPhoen;
        if (TextUtils.isEmpty(clientPhoen)){
            str_phone="";
        }else if (clientPhoen.length()==11){
            str_phone=clientPhoen.substring(0,3) + "****" + clientPhoen
                    .substring(7, clientPhoen.length());
        }
        return str_phone;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //修改用户信息时，触发
    @Subscribe
    public void onEventMainThread(UserInfoBean userInfoBean){
        // Receives every UserInfoBean posted on the default bus, including those this fragment
        // posts after its own updates, and redraws through the same path as the intent data.
        setValue(userInfoBean);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration runs from onCreate until onDestroy, so posts can arrive while this fragment
        // exists, even when its view is not shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered check keeps unregister from being called for an object the bus does not
        // hold.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
    @Override
    public void onClick(View view) {
        // Profile rows map to actions: the avatar and gender rows open action sheets, and the
        // name, password and QR code rows start their own activities. The phone branch has no
        // action.
        int id = view.getId();
        if(id == R.id.rl_headimg){ //头像
            showAlert();
        }else if(id == R.id.rl_update_name){ //昵称
            getActivity().startActivity(new Intent(getActivity(), ActivityUpdateName.class));
        }else if(id == R.id.rl_update_sex){ //性别
            showAlertSex();
        }else if(id == R.id.rl_update_phone){ //手机号

        }else if(id == R.id.rl_update_pwd){ //修改密码
            getActivity().startActivity(new Intent(getActivity(), ActivityUpdatePwd.class));
        }else if(id == R.id.rl_my_qr_code){ //我的二维码
            getActivity().startActivity(new Intent(getActivity(),ActivityMyQRCode.class));
        }
    }
    /**
     * Passes this fragment as the item listener, so a pick lands in onClick(int): the first item
     * (album) arrives as 1 and the second (camera) as 2.
     */
    private void showAlert() {
        new ActionSheetDialog(getActivity())
                .builder()
                .addSheetItem(getString(R.string.str_album), null,
                        this)
                .addSheetItem(getString(R.string.str_photograph), null,
                        this)
                .show();
    }
    /**
     * Uses the separate onSheetItemClickListener, so gender picks never reach the photo handler in
     * onClick(int).
     */
    private void showAlertSex() {
        new ActionSheetDialog(getActivity())
                .builder()
                .addSheetItem(getString(R.string.str_xml_sex_man), null,onSheetItemClickListener)
                .addSheetItem(getString(R.string.str_xml_sex_woman), null, onSheetItemClickListener)
                .addSheetItem(getString(R.string.str_xml_sex_secrecy), null, onSheetItemClickListener)
        .show();
    }

    ActionSheetDialog.OnSheetItemClickListener onSheetItemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {

            // which is the 1-based position of the item in the order added, and it is turned into
            // the server gender code one lower: 1 to "0", 2 to "1", 3 to "2". Those are the same
            // codes setValue reads. Any other value sends nothing.
            switch (which) {
                case 1://男
                    postUpdateSex("0");
                    break;
                case 2://女
                    postUpdateSex("1");
                    break;
                case 3://保密
                    postUpdateSex("2");
                    break;
            }
        }
    };


    /**
     * Sends the saved key and the gender code to UPDATESEX. Nothing on screen changes until the
     * server confirms, and then the change arrives through the EventBus post.
     */
    private void postUpdateSex(final String sexCode) {
        UserData data = UserData.getUserInfo(getActivity());
        // Without stored user data or a set login flag, no request is made and the app goes back
        // to login.
        if(data!=null&&data.isLoginFlag()) {
            OkHttpUtils.post().url(HttpAddress.UPDATESEX).addParams("key", data.getKey()).addParams("gender", sexCode).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    ToastUtils.show(mActivity, mActivity.getString(R.string.str_updeta_fail));
                }
                @Override
                public void onResponse(String response) {
                    if(!CommonUtil.isResStrError(getActivity(),response)){
                        BaseBean baseBean= CommonUtil.strToBean(response, BaseBean.class);
                        // On success, the cached user is updated and then posted, so setValue on
                        // every subscriber shows the new gender. mActivity stays set where the
                        // screen was left before the reply.
                        if(baseBean.isOk(getActivity())){
                            UserInfoBean user = UserBiz.getUser(mActivity);
                            user.setGender(sexCode);
                            UserBiz.saveUser(mActivity, user);
                            EventBus.getDefault().post(user);
                            ToastUtils.show(mActivity,mActivity.getString(R.string.str_updeta_success));
                        }else{
                            ToastUtils.show(getActivity(),baseBean.getDetail());
                        }
                    }
                }
            });
        }else{
            // Every activity tracked by AppManagerUtil is finished first, so the login screen is
            // left as the only screen.
            AppManagerUtil.getInstance().finishAllActivity();
            getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
        }
    }


    @Override
    public void onClick(int which) {
        // Request code 2 is the gallery pick and 1 is the camera. onActivityResult ignores these
        // codes and tells the two cases apart by the shape of the returned Intent.
        switch (which) {
            case 1: //图片
                Intent intent_select = new Intent();
                intent_select.setType("image/*");
                intent_select.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent_select,
                        2);
                break;

            case 2:
                // startActivityForResult throws ActivityNotFoundException when no app handles
                // ACTION_IMAGE_CAPTURE. That exception is caught here and shown as a hint toast
                // instead of crashing.
                try {
                    // Launch camera to take photo
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // 指定开启系统相机的Action
                     intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                     startActivityForResult(
                     intent, 1);

                } catch (Exception e) {
                    ToastUtils.show(getActivity(),
                            getString(R.string.str_tocapture_hint));
                }

                break;
            default:
                break;
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled pick or capture, or a null Intent, does nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data != null) {
                    Uri mImageCaptureUri = data.getData();

                    if (mImageCaptureUri != null) {
                        // A content or file Uri, as the gallery returns, is resolved to a path by
                        // setImage.
                        setImage(mImageCaptureUri);
                    } else {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // With no Uri, the camera's small preview Bitmap under the "data"
                            // extra is written to a file and uploaded instead.
                            Bitmap image = extras.getParcelable("data");
                            saveFile(image);

                        }
                    }
                }
                break;
        }
    }

    /**
     * Names the file from the current millisecond clock, creates it if needed, then hands it to
     * savePicToSdcard, which writes the JPEG and uploads it. A null Bitmap does nothing.
     */
    private void saveFile(Bitmap image) {

        if (image != null) {
            // For example, a time of 123 ms gives "123belvitra.jpg". imgPatch is joined directly to
            // this name, so it must end with a path separator.
            String imgName = System.currentTimeMillis() + "belvitra.jpg";
            String patch = BelvitraApplication.imgPatch
                    + imgName;
            File file = new File(patch);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    // If the file cannot be created, nothing is written or uploaded.
                    return;
                }
            }
             savePicToSdcard(image,patch);
        }
    }

    /**
     * 将图片保存至SD卡
     *
     * @param bitmap
     *            bitmap
     * @param path
     *            path文件路径
     */

    public void savePicToSdcard(Bitmap bitmap, String path) {
        // Writes the Bitmap as a JPEG at quality 100, and an IOException stops before upload. With
        // a null Bitmap the write is skipped but postFileImg still runs, and it uploads only if
        // the path already exists.
        if (bitmap != null) {
            File destFile = new File(path);
            try {
                OutputStream os = new FileOutputStream(destFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                os.close();
            }catch (IOException e) {
                return;
            }
        }
        postFileImg(path);
    }

    private void setImage(Uri mImageCaptureUri) {
        ContentResolver cr = this.getActivity().getContentResolver();
        String filePath;
        Cursor cursor = cr.query(mImageCaptureUri, null, null, null, null);
        if (cursor == null) {
            if (cursor == null) {
                String str = mImageCaptureUri.toString();
                System.out.println(str);
                if (str.contains("file:///")) {
                    str = str.substring(7);
                    postFileImg(str);
                }
            }
        } else if (cursor != null) {
            // The first row's DATA column holds the absolute file path that is uploaded. The
            // orientation value is read, where the provider has the column, and then discarded.
            // A provider without a DATA column gives no path, and nothing is uploaded.
            try {
                cursor.moveToFirst();
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                filePath = dataColumn < 0 ? null : cursor.getString(dataColumn);
                int orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                if (orientationColumn >= 0) {
                    cursor.getString(orientationColumn);
                }
            } finally {
                cursor.close();
            }
            if (filePath != null) {
                postFileImg(filePath);
            }
        }
    }

    /**
     * 发送图片
     */

    private void postFileImg(String filePath) {
        // First of two requests: uploads the file to UPLOAD, then on success passes the returned
        // fileKey and picUrl to postUpdate. A path with no file on disk makes no request and shows
        // no dialog.
        final File file = new File(filePath);
        if(file.exists()) {
            // The dialog cannot be cancelled, so it stays until a callback here or in postUpdate
            // dismisses it.
            dialog= DialogLoading.showLoading(getActivity(),"头像上传中...");
            dialog.setCancelable(false);
            dialog.show();
            OkHttpUtils.post().url(HttpAddress.UPLOAD).addFile("file", file.getName(), file).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    ToastUtils.show(mActivity, mActivity.getString(R.string.str_img_post_fail));
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                }

                @Override
                public void onResponse(String response) {
                    if(CommonUtil.isResStrError(getActivity(),response)){
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                        return;
                    }
                    final BaseBean baseBean= CommonUtil.strToBean(response,BaseBean.class);
                    // On success the dialog is left open for postUpdate. The bean posted here is
                    // the cached user as it stands before the new picture is stored.
                    if(baseBean.isOk(getActivity())){
                        EventBus.getDefault().post(UserBiz.getUser(mActivity));
                        // baseBean.data is parsed as a JSON object. Its "fileKey" becomes the
                        // picId sent in the second request, and "picUrl" is kept for the cache and
                        // the on-screen image.
                        JSONObject jsonObject= JSON.parseObject(baseBean.data);
                        final String picUrl=jsonObject.getString("picUrl");
                        final String fileKey=jsonObject.getString("fileKey");
                        postUpdate(fileKey,picUrl);
                    }else{
                        ToastUtils.show(getActivity(),baseBean.getDetail());
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    }
                }
            });
        }
    }


    /**
     * Second request: ties the uploaded file key to the account as picId through UPDATEPIC. It is
     * called only from postFileImg's success path, so the loading dialog is normally still
     * showing.
     */
    private void postUpdate(final String id, final String picUrl) {
        final UserData data = UserData.getUserInfo(getActivity());
        if(data!=null&&data.isLoginFlag()) {
            OkHttpUtils.post().url(HttpAddress.UPDATEPIC).addParams("picId", id).addParams("key", data.getKey())
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    ToastUtils.show(mActivity, mActivity.getString(R.string.str_img_post_fail));
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                }
                @Override
                public void onResponse(String response) {
                    if(CommonUtil.isResStrError(getActivity(),response)){
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                        return;
                    }
                    BaseBean baseBean= CommonUtil.strToBean(response,BaseBean.class);
                    // The cached user is saved before it is posted, so subscribers and later
                    // UserBiz reads see the same picUrl and picId. mActivity stays set where the
                    // screen was left before the reply.
                    if(baseBean.isOk(getActivity())){
                        UserInfoBean user = UserBiz.getUser(mActivity);
                        user.setPicUrl(picUrl);
                        user.setPicId(id);
                        UserBiz.saveUser(mActivity, user);
                        EventBus.getDefault().post(user);
                        ToastUtils.show(mActivity,mActivity.getString(R.string.str_updeta_success));
                        // Loads the new picUrl into img_head directly, besides the EventBus post
                        // that also reaches setValue.
                        ImageloaderUtil.loadImage(mActivity,picUrl,img_head);
                    }else{
                        ToastUtils.show(getActivity(),baseBean.getDetail());
                    }
                    // Runs after both the success and the server-refusal branches, ending the
                    // loading shown since postFileImg.
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                }
            });
        }else{
            AppManagerUtil.getInstance().finishAllActivity();
            getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
        }
    }
}
