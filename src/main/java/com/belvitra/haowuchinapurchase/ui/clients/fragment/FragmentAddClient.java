/*
 * Holds the form for adding one client: name, phone, a three-way sex choice and a button that
 * fills the fields from a picked phone contact. Saving starts from an EventBus "saveClient"
 * message. isPass checks the fields, getAddStatus then asks the server whether adding is allowed,
 * and only a successful answer leads to postAdd sending the client. A successful add posts
 * "refreshClient" so the client list reloads, then finishes the host activity. The str_name,
 * str_phone and strSex fields carry the values between these steps, and isPass rereads the first
 * two from the text fields just before the request chain starts.
 */
package com.belvitra.haowuchinapurchase.ui.clients.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvitra.dev.ui.BaseFragment;
import com.belvitra.dev.utils.AppManagerUtil;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.LoginActivity;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.EventBroadcast;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.utils.UmengBena;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentAddClient extends BaseFragment implements View.OnClickListener{
	private View view;
	private EditText et_client_name, et_client_phone;
	private Button btn_to_directory;
	private RadioGroup rg_all;
	private RadioButton rb_man, rb_wuman, rb_baomi;
	private String str_name, str_phone;
	/**
	 * Starts at "0", the same code rb_man sets, so a form where no button is touched still sends a
	 * value.
	 */
	private String strSex = "0";

	/**
	 * Returns a new fragment with no arguments set.
	 */
	public static FragmentAddClient getInstance(){

		FragmentAddClient fragmentAddClient = new FragmentAddClient();


		return fragmentAddClient;
	}



	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_addclient, container,false);
		initView();
		return view;
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}
	private void initView() {


		et_client_name = (EditText) view.findViewById(R.id.et_client_name);
		et_client_phone = (EditText) view.findViewById(R.id.et_client_phone);
		btn_to_directory = (Button) view.findViewById(R.id.btn_to_directory);
		rg_all = (RadioGroup) view.findViewById(R.id.rg_all);
		rb_man = (RadioButton) view.findViewById(R.id.rb_man);
		rb_wuman = (RadioButton) view.findViewById(R.id.rb_wuman);
		rb_baomi = (RadioButton) view.findViewById(R.id.rb_baomi);



		rg_all.setOnCheckedChangeListener(onCheckedChangeListener);
		btn_to_directory.setOnClickListener(this);
	}


	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps the checked button to the code sent as clientSex: rb_man "0", rb_wuman "1",
			// rb_baomi "2"; any other id leaves strSex unchanged.
			if (checkedId == rb_man.getId()) {
				strSex = "0";

			}else if (checkedId == rb_wuman.getId()) {
				strSex = "1";

			}else if (checkedId == rb_baomi.getId()) {
				strSex = "2";

			}
		}
	};
	@Subscribe
	public void onEventMainThread(EventBroadcast event) {
		// The save request comes from outside this fragment; isPass runs first, so an invalid form
		// shows its hint and sends nothing.
		if ("saveClient".equals(event.getMsg()) && isPass()) {
			// Records the add-client analytics event only after the form passes.
			MobclickAgent.onEvent(getActivity(), UmengBena.haowuzhiyeguwenapp_kehu_xinzengkehu);
			getAddStatus();
		}
	}

	/**
	 * Posts the client using the values isPass stored; it is called only after getAddStatus gets a
	 * successful answer.
	 */
	private void postAdd() {
		UserData data = UserData.getUserInfo(getActivity());
		if (data != null && data.isLoginFlag()) {
			OkHttpUtils.post().url(HttpAddress.CLIENTADD)
					.addParams("key", data.getKey())
					.addParams("clientName", str_name)
					.addParams("clientPhone", str_phone)
					.addParams("clientSex", strSex).build()
					.execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e) {
							ToastUtils.show(getActivity(),getActivity().getString(R.string.str_client_add_fail));

						}

						@Override
						public void onResponse(String response) {
							if (CommonUtil.isResStrError(getActivity(),
									response))
								return;
							BaseBean baseBean = CommonUtil.strToBean(response,
									BaseBean.class);
							if (baseBean.isOk(getActivity())) {
								// Tells ClientsFragment, which listens for this message, to reload
								// its list before this screen closes.
								EventBus.getDefault().post(new EventBroadcast("refreshClient"));
								ToastUtils.show(getActivity(),getActivity().getString(R.string.str_client_add_success));
								getActivity().finish();
							}else {
								ToastUtils.show(getActivity(), baseBean.getDetail());
							}
						}
					});
		} else {
			AppManagerUtil.getInstance().finishAllActivity();
			getActivity().startActivity(
					new Intent(getActivity(), LoginActivity.class));
		}
	}

	/**
	 * Sends the same ISSHOWICON request ClientsFragment uses for its add icon to ask whether the
	 * client may be added; success continues to postAdd, and any other answer shows an error and
	 * closes the screen.
	 */
	private void getAddStatus() {
		UserData data = UserData.getUserInfo(getActivity());
		if (data != null && data.isLoginFlag()) {
			OkHttpUtils.get().url(HttpAddress.ISSHOWICON)
					.addParams("key", data.getKey()).build()
					.execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e) {
							ToastUtils.show(getActivity(),getActivity().getString(R.string.str_client_add_fail));
						}

						@Override
						public void onResponse(String response) {
							if (CommonUtil.isResStrError(getActivity(),
									response))
								return;
							BaseBean baseBean = CommonUtil.strToBean(response,
									BaseBean.class);
							if (baseBean.isOk(getActivity())) {
								postAdd();
							} else {
								ToastUtils.show(getActivity(),getActivity().getString(R.string.str_client_add_error));
								getActivity().finish();
							}
						}
					});
		} else {
			AppManagerUtil.getInstance().finishAllActivity();
			getActivity().startActivity(
					new Intent(getActivity(), LoginActivity.class));
		}
	}

	/**
	 * Copies the text fields into str_name and str_phone and checks them in order: a non-empty
	 * name, then a phone that CommonUtil.isMobile accepts, then a set sex. Only the first failing
	 * check shows a toast, and true comes back only when all three pass.
	 */
	private boolean isPass() {
		boolean isPass = false;
		str_name = et_client_name.getText().toString();
		str_phone = et_client_phone.getText().toString();
		if (TextUtils.isEmpty(str_name)) {
			ToastUtils.show(getActivity(),getActivity().getString(R.string.str_cilent_need_input_name));

		} else if (!CommonUtil.isMobile(str_phone)) {
			ToastUtils.show(getActivity(),getActivity().getString(R.string.str_client_phone_error));
		} else if (TextUtils.isEmpty(strSex)) {
			ToastUtils.show(getActivity(),getActivity().getString(R.string.str_client_plase_select_sex));
		} else {
			isPass = true;
		}
		return isPass;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	//注册event事件
    	EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	//取消注册
    	EventBus.getDefault().unregister(this);
    }

	/**
	 * Request code that ties the contact picker's result back to onActivityResult.
	 */
	private final int request_contact = 10;
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==btn_to_directory.getId()){

			try {


				// Opens the system contact picker; the picked contact's URI comes back in
				// onActivityResult.
				Intent intent01 = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent01, request_contact);
			} catch (ActivityNotFoundException e) {


				// When no app can handle the pick action, a hint is shown instead.
				ToastUtils.show(getActivity(),getActivity().getString(R.string.str_client_selectContacts_hint));
			}
		}

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick returns before the intent data is read, leaving the fields
		// untouched.
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode == request_contact) {




			Uri contactData = data.getData();

			// query the cursor for the picked contact
			@SuppressWarnings("deprecation")
			Cursor c = getActivity().managedQuery(contactData, null, null, null, null);

			if (c != null) {
				// Positions the cursor on the picked row before getContactPhone reads it.
				c.moveToFirst();
				getContactPhone(c);
			} else {
				ToastUtils.show(getActivity(),getActivity().getString(R.string.str_client_selectContacts_error));
			}

		}
	}

	/**
	 * Reads the contact's HAS_PHONE_NUMBER flag and, when it is set, queries the phone table for
	 * every number with that contact id. Each number is written into the form in turn, so the
	 * values from the last row read are the ones left in the fields.
	 */
	private List<String> getContactPhone(Cursor cursor) {
		List<String> arr = new ArrayList<String>();
		if (cursor != null && cursor.getCount() != 0) {
			int phoneColumn = cursor
					.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
			int phoneNum = cursor.getInt(phoneColumn);
			if (phoneNum > 0) {
				// 获得联系人的ID号
				int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
				String contactId = cursor.getString(idColumn);
				// 获得联系人的电话号码
				Cursor phones = getActivity().getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = ?", new String[] { contactId }, null);
				if (phones.moveToFirst()) {
					while (!phones.isAfterLast()) {
						try {
							int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
							str_phone = phones.getString(index);
							str_name = phones
									.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
							// Spaces and the +86 prefix are stripped before the length checks; for
							// example "+86 138 0000 0000" becomes "13800000000", 11 characters,
							// which passes.
							String pet_phones = str_phone.replace(" ", "");
							String pet_phonnes1 = pet_phones.replace("+86", "");
						    String pName = str_name.replace(" ", "");


							// A name over 10 characters or a number over 11 is rejected: the
							// too-long field is cleared with a hint and the other keeps its
							// stripped value. When both are too long the name check runs second,
							// so the name ends empty and the long number stays.
							if (pName.length() > 10
									|| pet_phonnes1.length() > 11) {
								if (pet_phonnes1.length() >11) {
									ToastUtils.show(getActivity(),getActivity().getString(R.string.str_client_phone_hint));

									et_client_name.setText(pName);
									et_client_phone.setText("");
								}
								if (pName.length() >10) {
									ToastUtils.show(getActivity(),getActivity().getString(R.string.str_client_name_hint));
									et_client_name.setText("");
									et_client_phone.setText(pet_phonnes1);
								}
								et_client_name.setError(null, null);
								et_client_phone.setError(null, null);

							}else {
								// A contact whose raw number and raw name are the same string gets
								// only the phone field filled.
								if (str_phone.equals(str_name)) {
									et_client_name.setText("");
									et_client_phone.setText(pet_phonnes1);
								} else {
									et_client_name.setText(pName);
									et_client_phone.setText(pet_phonnes1);
									// Moves focus to the phone field and the cursor to its end so
									// the number can be edited straight away.
									et_client_phone.requestFocus();
                                    String et_phonesString = et_client_phone.getText().toString();
									if (!TextUtils.isEmpty(et_phonesString)) {
										et_client_phone.setSelection(et_phonesString.length());
									}
                                    et_client_phone.setSelection(et_phonesString.length());
								}

								et_client_phone.setError(null, null);
								et_client_name.setError(null, null);

							}


						} catch (Exception e) {
							// A row that fails to read only clears the error marks, and the loop
							// still moves on to the next row.
							et_client_name.setError(null, null);
							et_client_phone.setError(null, null);
						}
					   // Advancing outside the try means a row that throws cannot stop the loop
					   // from moving forward.
					   phones.moveToNext();
					}
				}
				// Closes the phone cursor this method opened; the contact cursor from managedQuery
				// is left to the activity.
				if (!phones.isClosed()) {
					phones.close();
				}
			}
		} else {
			// An empty contact cursor shows a selection error and returns null instead of a list.
			ToastUtils.show(getActivity(),getActivity().getString(R.string.str_client_selectContacts_error));
		    arr = null;
		}
		return arr;
	}
}
