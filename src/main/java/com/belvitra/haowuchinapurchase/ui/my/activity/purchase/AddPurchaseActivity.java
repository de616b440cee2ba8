/*
 * Collects a client's name and phone number, either typed in or filled from a contact chosen in
 * the system contacts picker. It then sends them in a signed GET request that adds a purchase
 * record. The fields str_name and str_phone are shared state: isPass and the contact lookup write
 * them, and submit reads them. This is why the submit path runs isPass right before submit. A
 * successful reply sets RESULT_OK and closes the screen; any other reply shows a message and
 * leaves the form open.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.purchase;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.core.encrypt.Md5Encrypt;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.EventBroadcast;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.utils.UmengBena;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddPurchaseActivity extends BaseActivity implements View.OnClickListener{

    private EditText et_client_name;
    private EditText et_client_phone;
    private Button btn_to_directory;
    private UserData data;
    private String str_name;
    private String str_phone;

    /**
     * Creates the object directly with new. Android only attaches a window and context to
     * activities it starts itself through an Intent.
     */
    public static AddPurchaseActivity getInstance() {
        AddPurchaseActivity fragmentAddClient = new AddPurchaseActivity();
        return fragmentAddClient;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_purchase);
        // Loaded once when the screen is created; submit reads its own fresh copy instead.
        data = UserData.getUserInfo(this);
        initView();
    }

    private void initView(){
        // The title bar's right text is the submit action (txt_right_title in onClick), and its
        // left icon (img_left) closes the screen.
        TitleBarView titleBar = new TitleBarView(mActivity);
        titleBar.setTitle("新增置业");
        titleBar.setLeftTitle("保存");
        titleBar.setRightVisibility(View.VISIBLE);
        titleBar.setRightTextOnClickListenter(this);
        titleBar.setLeftVisibility(View.VISIBLE);
        titleBar.setLeftOnClickListenter(this);
        et_client_name = (EditText) findViewById(R.id.et_client_name);
        et_client_phone = (EditText) findViewById(R.id.et_client_phone);
        btn_to_directory = (Button) findViewById(R.id.btn_to_directory);
        btn_to_directory.setOnClickListener(this);

    }

    /**
     * Runs for any posted EventBroadcast. It shows the event's message, then re-validates the form
     * and shows the loading indicator only if the inputs pass.
     */
    @Subscribe
    public void onEventMainThread(EventBroadcast event) {
        ToastUtils.show(this,event.getMsg());
        if(isPass()){
            showLoading();
        }
    }

    /**
     * 查看 客户的姓名或者电话是否符合标准
     *
     * @return boolean
     */
    private boolean isPass() {
        // Also refreshes str_name and str_phone from the inputs, so later reads in submit see
        // exactly what was validated. The name is checked first, so an empty name hides a bad
        // phone message.
        boolean bol = false;
        str_name = et_client_name.getText().toString();
        str_phone = et_client_phone.getText().toString();
        if (TextUtils.isEmpty(str_name)){
            ToastUtils.show(this,"请输入客户姓名");
        }else if(!CommonUtil.isPhoneStyle(str_phone)){
            ToastUtils.show(this,"您输入的客户号码有误");
        }else{
            bol = true;
        }
        return bol;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onClick(View v) {
        // Compares against the button's runtime id for the contacts button and against resource
        // ids for the title-bar views.
        int id = v.getId();
        if(id==btn_to_directory.getId()){
            try {
                // ACTION_PICK on the contacts URI lets the user choose one contact. The result
                // comes back to onActivityResult under request_contact.
                Intent intent01 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent01, request_contact);
            } catch (ActivityNotFoundException e) {
                ToastUtils.show(this,"您的系统不支持跳转到通讯录！");
            }
        }else if(id== R.id.txt_right_title){//提交
            // The analytics event and the request are sent only when validation passes.
            if(isPass()){
                MobclickAgent.onEvent(this, UmengBena.haowuzhiyeguwenapp_wode_zhiyeguanli_xinzengguwen);
                submit();
            }
        }else if(id==R.id.img_left){
            finish();
        }
    }
    private void submit(){
        showLoading();
        UserData data = UserData.getUserInfo(this);
        // Seconds since the epoch. It is sent as dateTime and also appended to the signed text.
        long strTime = System.currentTimeMillis() / 1000;
        // The digest covers name and phone in this fixed order plus the timestamp. For example,
        // with name Li, phone 13800000000 and time 1000, MD5 is taken of
        // "name=Li&phone=138000000001000".
        String param = "name=" + str_name + "&phone=" + str_phone;
        Log.i("devuser", "加密参数" + param.toString() + "...." + strTime);
        // Values are concatenated raw here, while addParams below sends them as separate
        // parameters.
        String digest = Md5Encrypt.MD5(param + String.valueOf(strTime));
        String dateTime = String.valueOf(strTime);
        OkHttpUtils
                .get()
                .url(HttpAddress.addPurchase)
                .addParams("phone",str_phone)
                .addParams("name",str_name)
                .addParams("digest", digest)
                .addParams("dateTime", dateTime)
                .addParams("key", data.getKey())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Hides the loading indicator started in submit before reporting a network
                        // failure.
                        dismissLoading();
                        ToastUtils.show(AddPurchaseActivity.this, "请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissLoading();
                        // When the helper flags the response text as an error, nothing more is
                        // done here.
                        if (CommonUtil.isResStrError(AddPurchaseActivity.this, response)) {
                            return;
                        }
                        BaseBean baseBean= CommonUtil.strToBean(response,BaseBean.class);
                        if(baseBean.isOk()){
                            // Lets the screen that started this one know a record was added.
                            setResult(RESULT_OK);
                            finish();
                        }else {
                            ToastUtils.show(AddPurchaseActivity.this,baseBean.getDetail());
                        }
                    }
                });
    }


    /**
     * Request code shared by startActivityForResult in onClick and the switch in onActivityResult.
     */
    private final int  request_contact = 10;

    /**
     * 处理通讯录选择结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick gives a result other than RESULT_OK and leaves the form untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case request_contact:
                    Uri contactData = data.getData();
                    @SuppressWarnings("deprecation")
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    // A query that gives no cursor is reported by getContactPhone.
                    if (c != null) {
                        // Puts the cursor on the chosen contact's row, which getContactPhone reads
                        // without moving.
                        c.moveToFirst();
                    }
                    getContactPhone(c);
                    break;
            }
        }
    }

    private List<String> getContactPhone(Cursor cursor) {
        List<String> arr = new ArrayList<>();
        // A null or empty cursor shows a notice and returns null instead of a list.
        if (cursor != null && cursor.getCount() != 0) {
            int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);// 是否有电话号码
            // HAS_PHONE_NUMBER is 0 for a contact without numbers, and then no field is filled.
            int phoneNum = cursor.getInt(phoneColumn);
            if (phoneNum > 0) {
                int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);// 获取联系人id
                String contactId = cursor.getString(idColumn);
                // Fetches every phone row of the chosen contact by its id. Each row contributes
                // both a number and the display name.
                Cursor phones = getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",// query(Uri,projection,selection,selectionArgs,sortOrder)
                                // 其中selection 查询条件
                                new String[]{contactId},
                                null); // 查询电话号码类型的数据操作
                if (phones != null && phones.moveToFirst()) {
                    // Each row overwrites the fields, so the values left in the form come from the
                    // last row handled.
                    while (!phones.isAfterLast()) {
                        try {
                            int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            str_phone = phones.getString(index);// 电话号码
                            str_name = phones.getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));// 联系人姓名
                            // Spaces are removed before the country prefix. For example, "+86 138
                            // 0013 8000" becomes "+8613800138000", then "13800138000", which is 11
                            // digits and passes the length check.
                            String pet_phones = str_phone.replace(" ", "");
                            pet_phones = pet_phones.replace("+86", "");
                            String pName = str_name.replace(" ", "");
                            // If both limits are exceeded, the name branch runs second. The form
                            // then ends with an empty name and the full stripped number.
                            if (pName.length() > 10 || pet_phones.length() > 11) {
                                if (pet_phones.length() > 11) {
                                    ToastUtils.show(this, "手机号码格式过长,请手动输入");
                                    et_client_name.setText(pName);
                                    et_client_phone.setText("");
                                }
                                if (pName.length() > 10) {
                                    ToastUtils.show(this, "推荐人姓名格式过长,请手动输入");
                                    et_client_name.setText("");
                                    et_client_phone.setText(pet_phones);
                                }
                                //setText会导致 设置的那个控件setError 失效，在设置setError的时候添加以下代码：
                                et_client_name.setError(null, null);
                                et_client_phone.setError(null, null);
                            } else {
                                // 号码与姓名相同时不填写姓名
                                if (str_phone.equals(str_name)) {
                                    et_client_name.setText("");
                                    et_client_phone.setText(pet_phones);
                                } else {
                                    et_client_name.setText(pName);
                                    et_client_phone.setText(pet_phones);

                                    // Focus moves to the phone field with the cursor placed after
                                    // the last character, ready for editing.
                                    et_client_phone.requestFocus();
                                    String et_phonesString = et_client_phone.getText().toString();
                                    // 如果输入框内容不为空的话
                                    if (!TextUtils.isEmpty(et_phonesString))
                                        // 将光标定位到文字末端
                                        et_client_phone.setSelection(et_phonesString.length());

                                    // Places the cursor after the last character again, by the
                                    // field's own text length.
                                    et_client_phone.setSelection(et_client_phone.length());
                                }
                                et_client_phone.setError(null, null);
                                et_client_name.setError(null, null);
                            }
                        } catch (Exception e) {
                            et_client_name.setError(null, null);
                            et_client_phone.setError(null, null);
                        }
                        phones.moveToNext();
                    }
                    // The phone cursor is opened here with query, so it is closed here. The
                    // contact cursor from managedQuery is left to the activity.
                    if (!phones.isClosed()) {
                        phones.close();
                    }
                }
            }
        } else {
            ToastUtils.show(this, "您限制了应用自动填写联系人功能");
            arr = null;
        }
        return arr;
    }


}
