/*
 * Shows the signed-in user's name, avatar and a personal QR code. When the view is created, the
 * fragment fills in the name and avatar from locally stored user info. Once the activity exists,
 * it asks the server for a URL using the session key, draws that URL into a QR image file on a
 * background thread, and loads the file into the view. The loading indicator shown before the
 * request is dismissed on a network error, on a rejected reply, and after the image is drawn. With
 * no logged-in user, every activity is finished and login opens instead.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvitra.dev.ui.BaseFragment;
import com.belvitra.dev.utils.AppManagerUtil;
import com.belvitra.dev.utils.ImageloaderUtil;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.dev.utils.ZxingUtil;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.bean.response.UserInfoBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.ui.clients.activity.SingleFragmentActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.LoginActivity;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.utils.UserBiz;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

public class ActivityMyQRCode extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        // The title is set before the fragment is returned. The second argument is null here,
        // while the other screens pass a label such as save or exit there.
        setTitle(getString(R.string.str_myqrcode_title), null);
        return FragmentMyQRCode.newInstance();
    }

    public static class FragmentMyQRCode extends BaseFragment {

        private ImageView img_head,img_qr_code;
        private TextView tv_name;

        public static FragmentMyQRCode newInstance() {
            FragmentMyQRCode fragmentMyQRCode = new FragmentMyQRCode();
            return fragmentMyQRCode;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.framgent_qrcode, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            initView(view);
        }

        private void initView(View view) {
            img_head=(ImageView)view.findViewById(R.id.img_head);
            img_qr_code=(ImageView)view.findViewById(R.id.img_qr_code);
            tv_name=(TextView)view.findViewById(R.id.tv_name);
            UserInfoBean info=UserBiz.getUser(getActivity());
            String gender=info.getGender();
            // Picks the avatar fallback from the gender code: "0" is man, "1" is woman, "2" is
            // hidden. Any other value, null included, keeps the man image, because the
            // constant-first equals never throws.
            int default_img= R.mipmap.default_head_man;
            if("0".equals(gender)){
                default_img=R.mipmap.default_head_man;
            }else if("1".equals(gender)){
                default_img=R.mipmap.default_head_woman;
            }else if("2".equals(gender)){
                default_img=R.mipmap.default_head_hide;
            }
            tv_name.setText(info.getUserName());
            // The stored picture URL is loaded with the gender-based image as its default.
            ImageloaderUtil.normalLoad(getActivity(),img_head,info.getPicUrl(),360,default_img);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // onViewCreated runs before onActivityCreated, so img_qr_code is already bound before
            // any reply can arrive.
            getData();
        }

        private void getData() {
            UserData data= UserData.getUserInfo(getActivity());
            // The request needs both stored user data and its login flag. Without them the
            // activity stack is cleared and login is opened.
            if(data!=null&&data.isLoginFlag()){
                showLoading();
                OkHttpUtils.get().url(HttpAddress.MYTWODIMENSIONCODE).addParams("key",data.getKey())
                        .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissLoading();
                        ToastUtils.show(mActivity, mActivity.getString(R.string.str_public_getDataFail));
                    }

                    @Override
                    public void onResponse(String response) {
                        // When the reply string is judged an error, only the loading indicator is
                        // dismissed here, and nothing is drawn.
                        if (CommonUtil.isResStrError(getActivity(), response)) {
                            dismissLoading();
                            return;
                        }
                        BaseBean b = CommonUtil.strToBean(response, BaseBean.class);
                        if (b.isOk(getActivity())) {
                            // The reply's data field is JSON text, and its "url" key holds the
                            // content encoded into the QR image.
                            String url=JSON.parseObject(b.data).getString("url");
                            zxingCode(url);
                        } else {
                            dismissLoading();
                            ToastUtils.show(getActivity(), b.getDetail());
                        }
                    }
                });
            }else{
                AppManagerUtil.getInstance().finishAllActivity();
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }

        /**
         * Each call writes a new file named belvitra_<current millis>.jpg, so earlier codes are
         * never overwritten.
         */
        private void zxingCode(final String url) {
            // mActivity stays set where the screen is left before the reply or while the code is drawn.
            final String filePath = getFileRoot(mActivity) + File.separator
                    + "belvitra_" + System.currentTimeMillis() + ".jpg";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Builds an 800 by 800 image from the URL with the launcher icon bitmap. Only
                    // the returned boolean decides whether the file is shown.
                    final boolean isSuccess = ZxingUtil.createQRImage(url, 800, 800,
                            BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.ic_launcher), filePath);

                    // Views may only be touched on the UI thread, so display and dismissal are
                    // posted back to it. The indicator is dismissed even when drawing failed.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isSuccess) {
                                ImageloaderUtil.loadImage(mActivity, "file://"+filePath,img_qr_code);
                            }
                            dismissLoading();
                        }
                    });
                }
            }).start();

        }

        /**
         * Uses the app's external files directory when storage is mounted and getExternalFilesDir
         * returns non-null. getExternalFilesDir can return null, so in that case, or when storage
         * is unmounted, the internal files directory is used.
         */
        private String getFileRoot(Context context) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File external = context.getExternalFilesDir(null);
                if (external != null) {
                    return external.getAbsolutePath();
                }
            }
            return context.getFilesDir().getAbsolutePath();
        }
    }
}
