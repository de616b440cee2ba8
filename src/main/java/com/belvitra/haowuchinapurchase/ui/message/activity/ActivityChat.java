/*
 * Runs a one-to-one chat screen with the contact whose jid comes from the launching intent's data.
 * On create it marks that contact's messages as read, loads their history asynchronously from the
 * chat provider into a ChatAdapter, and watches the roster provider so the title is refreshed.
 * Text, gallery pictures, camera shots and returned bitmaps all end up as JSON IMMessage objects
 * sent on a thread pool, through the bound IMService or, without one, through IMUtils. Pictures
 * are funnelled through toSend into the keyboard listener's selectedFace, so every image path
 * shares one send routine. Binding to IMService follows window focus: it binds on gaining focus
 * and unbinds on losing it.
 */
package com.belvitra.haowuchinapurchase.ui.message.activity;

import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.AppManagerUtil;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.BelvitraApplication;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.UserInfoBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.ui.main.MainActivity;
import com.belvitra.haowuchinapurchase.ui.message.adapter.ChatAdapter;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.bean.Emojicon;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.bean.Faceicon;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.bean.IMMessage;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.control.IMUtils;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.db.ChatProvider;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.db.RosterProvider;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.emoji.DisplayRules;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.service.IConnectionStatusCallback;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.service.IMService;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.util.CachedThreadPool;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.util.IMCheckUtil;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.util.OnOperationListener;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.util.XMPPHelper;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.widget.KJChatKeyboard;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.widget.MsgListView;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.widget.MsgListView.IXListViewListener;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.UmengBena;
import com.belvitra.haowuchinapurchase.utils.UserBiz;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ActivityChat extends BaseActivity implements OnClickListener, IXListViewListener, 
       IConnectionStatusCallback {
	
	/**
	 * Extra key, the class's full name plus ".username"; its value goes through
	 * XMPPHelper.splitJidAndServer to build the title, both in initView and after roster changes.
	 */
	public static final String INTENT_EXTRA_USERNAME = ActivityChat.class.getName() + ".username";
	
	/** 从图库获取图片 */
	 public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 1;
	 /** 从相机获取图片 */
	 public static final int REQUEST_CODE_GETIMAGE = 2;
	 
	 private TitleBarView titleBar;  
	 private MsgListView mMsgListView;
	 private KJChatKeyboard kjChatKeyboard;  
	 
	 private IMService mIMService;

	 private String title;
	 /**
	  * Set only in onRestoreInstanceState; when true, leaving via the title bar or back key exits
	  * the app and starts MainActivity in a new task.
	  */
	 private boolean isRestore;
	 /**
	  * Lower-cased intent data string; it serves as the jid in provider queries, as the send
	  * target, and as the data of the service intent.
	  */
	 private String mWithJabberID = null;
	 /**
	  * Columns of the history query; the same array is handed to ChatAdapter.
	  */
	 private static final String[] PROJECTION_FROM = new String[] {
	        "_id", "date",
	        "from_me", "jid",
	        "message", "read" };

	 // Need handler for callbacks to the UI thread
	 private ContentObserver mContactObserver = new ContactObserver();

	 /**
	  * Columns read from the roster row in updateContactStatus.
	  */
	 private static final String[] STATUS_QUERY = new String[] { "status_mode",
	        "status_message" };

	 /**
	  * On connect, the binder's service is kept and this activity registers as its status
	  * callback. If the service is not authenticated and the stored user has its login flag set,
	  * it logs in with the consultant phone and name.
	  */
	 ServiceConnection mServiceConnection = new ServiceConnection() {
	        public void onServiceConnected(ComponentName className, IBinder service) {
	            mIMService = ((IMService.XXBinder) service).getService();
	            
	            mIMService.registerConnectionStatusCallback(ActivityChat.this);
	            
	            UserData userData = UserData.getUserInfo(ActivityChat.this);
			    if(!mIMService.isAuthenticated() && userData != null && userData.isLoginFlag()){
			       mIMService.Login(userData.getConsultantUserPhone(),userData.getConsultantUserName());
			    }
	        }

	        public void onServiceDisconnected(ComponentName name) {
	            // Android calls this only when the connection is lost unexpectedly, not on
	            // unbindService; normal unbinding unregisters the callback in unbindXMPPService.
	            mIMService.unRegisterConnectionStatusCallback();
	            mIMService = null;
	        }

	    };
	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	        // The launching intent must carry data, since its string is lower-cased here.
	        // Lower-casing it keeps the jid consistent across every query and send.
	        mWithJabberID = getIntent().getDataString().toLowerCase();
	        setContentView(R.layout.fragment_chat);
	        initView();
	        setChatWindowAdapter();
	        // Register observer
	        getContentResolver().registerContentObserver(RosterProvider.CONTENT_URI, true,
	        		mContactObserver);
	        
	        // Runs after the history query is started; the update goes straight through the
	        // content resolver on this thread.
	        markAsRead();
	    }
	    
	    private void markAsRead() {
	        // The URI path ends in chats/jid/<jid>, and the update writes read=1 to whatever rows
	        // the provider matches for that jid.
	        Uri rowuri = Uri.parse("content://com.belvitra.haowuchinapurchase.ui.message.haowuim.provider.Chats/chats/jid/"
	                + mWithJabberID);
	        L.d("markAsRead: " + rowuri);
	        ContentValues values = new ContentValues();
	        values.put("read", Integer.valueOf(1));
	        getContentResolver().update(rowuri, values, null, null);

	    }
		
	    /** inittitle **/  
	    private void initView() {
	    	titleBar = new TitleBarView(this);
			// The same title is put into every outgoing message as its toUserName.
			title = XMPPHelper.splitJidAndServer(getIntent().getStringExtra(INTENT_EXTRA_USERNAME));
			titleBar.setTitle(title);
			titleBar.setLeftVisibility(View.VISIBLE);
			titleBar.setLeftOnClickListenter(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// After a restore, finish alone could leave no screen behind, so the app is
					// exited and MainActivity is relaunched.
					if(isRestore){
   	    			   AppManagerUtil.getInstance().AppExit(ActivityChat.this);
   	    			   startActivity(new Intent(ActivityChat.this,MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
   	    		    }else{
   	    			   finish();
   	    		    }
				}
			});
			
			
			titleBar.setRightBackground(R.mipmap.ic_im_call);
			titleBar.setRightOnClickListenter(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logs an analytics event, then dials the part of the jid before the server.
					MobclickAgent.onEvent(ActivityChat.this,UmengBena.haowuzhiyeguwenapp_xiaoxi_yijiantonghua);
					 CommonUtil.getdirectCall(ActivityChat.this,
				       XMPPHelper.splitJidAndServer(mWithJabberID));//直接打电话
				}
			});
			
			mMsgListView=(MsgListView)findViewById(R.id.msg_listView);
			// Loading more is turned off; only pull-to-refresh stays, and onRefresh ends it at
			// once.
			mMsgListView.setPullLoadEnable(false);
			mMsgListView.setXListViewListener(this);
			

			kjChatKeyboard = ((KJChatKeyboard)findViewById(R.id.chat_msg_input_box));
			initMessageInputToolBox();
		}
	    
	    @Override
	    public void onBackPressed() {
	    	// super runs first, so the activity is already finishing when the restored case exits
	    	// the app and restarts MainActivity.
	    	super.onBackPressed();
	    	if(isRestore){
	    		AppManagerUtil.getInstance().AppExit(ActivityChat.this);
	    		startActivity(new Intent(ActivityChat.this,MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	    	}
	    }
	    
	    @Override
	    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    	super.onRestoreInstanceState(savedInstanceState);
	    	isRestore = true;
	    }
	    
	    private void initMessageInputToolBox() {  
	    	kjChatKeyboard.setOnOperationListener(new OnOperationListener() {   
	    	@Override  
	    	public void send(final String content) { 
	    		// Empty text returns at once, so neither the send nor the login hint below
	    		// happens.
	    		if(!TextUtils.isEmpty(content)){
	    			mMsgListView.setSelection(mMsgListView.getBottom()); 
	    			// The send runs on a pool thread. mIMService is read there at run time, so a
	    			// binding that changes in between decides which sender is used.
	    			CachedThreadPool.execute(new Runnable() {
	    				@Override
	    				public void run() {
	    					IMMessage mes=new IMMessage();
	    					// Content is trimmed and typed "msg"; avatar and name are filled in
	    					// only when a stored user exists.
	    					mes.setContent(content.trim());
	    					mes.setType("msg");
	    					
	    					UserInfoBean userInfo =UserBiz.getUser(ActivityChat.this);
	    				    if(userInfo != null){
	    				    	mes.setUserAvatar(userInfo.getPicUrl());
	    				    	mes.setUserName(userInfo.getUserName());
	    				    }
	    					mes.setToUserName(title);
	    					if(mIMService != null){
	    						mIMService.sendMessage(mWithJabberID, JSON.toJSONString(mes));
	    					}else{
	    						// Without a bound service the IMUtils singleton sends the same
	    						// JSON to the same jid.
	    						IMUtils.getInstance().sendMessage(mWithJabberID, JSON.toJSONString(mes));
	    					}
	    				}
					});
	    		}else{
	    			return ;
	    		}
	    		// The message is already queued for sending. If the bound service is not
	    		// authenticated, a hint is shown and a login is tried, but only with stored
	    		// consultant credentials and a set login flag.
	    		if(mIMService != null && !mIMService.isAuthenticated()) {
	    			ToastUtils.show(ActivityChat.this, getString(R.string.str_chat_send_hint));
	    			
	    			UserData userData = UserData.getUserInfo(ActivityChat.this);
	    			if(!mIMService.isAuthenticated() && userData != null && userData.isLoginFlag()){
	    		       mIMService.Login(userData.getConsultantUserPhone(),userData.getConsultantUserName());
	    		    }
	    		}
	    	}
	    		
	    	@Override  
	    	public void selectedFace(final Faceicon face) {  
	    	    mMsgListView.setSelection(mMsgListView.getBottom());
    			CachedThreadPool.execute(new Runnable() {
    				@Override
    				public void run() {
    					IMMessage mes=new IMMessage();
    					// 图片文件转Base64，失败时发送路径
    					String strContent;
    					try {
							strContent = IMCheckUtil.encodeBase64File(face.getPath().replace("file://", ""));
						} catch (Exception e) {
							strContent = face.getPath();
						}
    					UserInfoBean userInfo =UserBiz.getUser(ActivityChat.this);

	    				if(userInfo != null){
		    				mes.setUserAvatar(userInfo.getPicUrl());
		    				mes.setUserName(userInfo.getUserName());
	    				}
    					mes.setToUserName(title);
    					// The path keeps the original prefixed location, while content holds the
    					// encoded data or the fallback path.
    					mes.setPath(face.getPath());
	    				mes.setContent(strContent);
	    				mes.setType("img");
	    				mes.setFileName(face.getFileName());
	    				
	    				if(mIMService != null){
	    					mIMService.sendMessage(mWithJabberID, JSON.toJSONString(mes));
	    				}else{
	    					// Unlike text sends, the image branch shows a long hint whenever no
	    					// service is bound.
	    					ToastUtils.show(ActivityChat.this, getString(R.string.str_chat_send_hint), Toast.LENGTH_LONG);
	    					IMUtils.getInstance().sendMessage(mWithJabberID, JSON.toJSONString(mes));
	    				}
    				}
				});
	    	    
	    	    // Runs on the caller's thread right after queueing, so the hint and login attempt
	    	    // do not wait for the send.
	    	    if(mIMService != null && !mIMService.isAuthenticated()) {
	    			ToastUtils.show(ActivityChat.this, getString(R.string.str_chat_send_hint));
	    			
	    			UserData userData = UserData.getUserInfo(ActivityChat.this);
	    			if(!mIMService.isAuthenticated() && userData != null && userData.isLoginFlag()){
	    		       mIMService.Login(userData.getConsultantUserPhone(),userData.getConsultantUserName());
	    		    }
	    		}
	    	}

			@Override
			public void selectedEmoji(Emojicon content) {
				// The emoji value is appended at the end of the text, not at the cursor.
				kjChatKeyboard.getEditTextBox().append(content.getValue());
			}

		   @Override
		   public void selectedBackSpace(Emojicon back) {
				DisplayRules.backspace(kjChatKeyboard.getEditTextBox());
		   }

		   @Override
		   public void selectedFunction(int functionId) {
				// Function id 0 opens the album and 1 opens the camera; any other id does nothing.
				switch (functionId) {
				case 0:
					// 相册
					goToAlbum();
					break;
				case 1:
					// 拍照
					try {
							Intent cameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera always writes to temporaryImg.jpg at the external storage
							// root. Each shot overwrites it, and onActivityResult reads the same
							// path back.
							Uri imageUri = Uri.fromFile(new File(
									Environment.getExternalStorageDirectory(),
									"temporaryImg.jpg"));
							// 指定照相保存的路径
							cameraIntent.putExtra(
									MediaStore.EXTRA_OUTPUT,
									imageUri);
							startActivityForResult(cameraIntent,
									REQUEST_CODE_GETIMAGE);
						
					} catch (Exception e) {
						// Any exception while building or starting the capture intent only shows a
						// hint.
						ToastUtils.show(ActivityChat.this, getString(R.string.str_tocapture_hint));
					}
					break;
				default:
					break;
				}
			}
	    	
		   });
		   
		  List<String> faceCagegory=new ArrayList<String>();
		  File faceList = new File("");
		  // Each non-hidden entry of that directory becomes one face category path; if the path is
		  // not a directory, the list stays empty.
		  if(faceList.isDirectory()){
			  File[] faceFolderArray=faceList.listFiles();
			  for(File folder:faceFolderArray){
				  if(!folder.isHidden()){
					  faceCagegory.add(folder.getAbsolutePath());
				  }
			  }
		  }
		  
	      kjChatKeyboard.setFaceData(faceCagegory);
	      // Touching the message list hides the panel and the soft keyboard. Returning false lets
	      // the list still scroll.
	      mMsgListView.setOnTouchListener(getOnTouchListener());
		} 
	
           private OnTouchListener getOnTouchListener(){
           	    return new OnTouchListener() {
   					@Override
   					public boolean onTouch(View v, MotionEvent event) {
   						kjChatKeyboard.hideLayout();
   						kjChatKeyboard.hideKeyboard(ActivityChat.this);
   						return false;
   					}
   				};
           }
           
           /**
            * 打开相册选择图片
            */
           private void goToAlbum() {
        	   // Before KitKat a GET_CONTENT chooser is used, otherwise PICK on external media
        	   // images; both return under the same request code.
        	   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        		   Intent intent = new Intent();
        		   intent.setAction(Intent.ACTION_GET_CONTENT);
        		   intent.setType("image/*");
        		   startActivityForResult(Intent.createChooser(intent, getString(R.string.str_chat_selectImg)),
        				   REQUEST_CODE_GETIMAGE_BYSDCARD);
        	   } else {
        		   Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        		   intent.setType("image/*");
        		   startActivityForResult(Intent.createChooser(intent, getString(R.string.str_chat_selectImg)),
        				   REQUEST_CODE_GETIMAGE_BYSDCARD);
        	   }
           }
           
           @Override  
           protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        	   super.onActivityResult(requestCode, resultCode, data);  
        	   // Results other than RESULT_OK are ignored for both request codes.
        	   if(resultCode==RESULT_OK){
        		   // The keyboard and its listener are checked because toSend sends through the
        		   // listener's selectedFace.
        		   if(requestCode==REQUEST_CODE_GETIMAGE_BYSDCARD&&kjChatKeyboard!=null&&kjChatKeyboard.getOnOperationListener()!=null){
        			   Uri imgUri=data.getData();
        			   if (imgUri != null) {
        				   // An empty path from getPath shows a read-failure toast instead of
        				   // sending.
        				   String portraitPath = getPath(imgUri);
        				   if (!TextUtils.isEmpty(portraitPath)) {
        					   toSend(portraitPath);
        				   } else {
        						   ToastUtils.show(this, "图片读取失败");
        						   }
        					  } else {
       					        // When no Uri comes back, a bitmap in the "data" extra is written
       					        // to a file and then sent.
       					        Bundle extras = data.getExtras();
       					               if (null != extras) {
       					           // get the returned bitmap
       						          Bitmap image = extras.getParcelable("data");
       						          saveFile(image);
       						         }
        					     }
        		             
        				}else if(requestCode == REQUEST_CODE_GETIMAGE){
        				   String strPath = Environment.getExternalStorageDirectory()+"/temporaryImg.jpg";
        				   toSend(strPath);
        				}
        			}
        	   }
           
           /**
            * 根据Uri返回文件绝对路径
            * 兼容了file:///开头的 和 content://开头的情况
            * @param mImageCaptureUri
            * @return
            */
            private String getPath(Uri mImageCaptureUri) {
                    ContentResolver cr = this.getContentResolver();
                    // A null cursor is treated as a plain file URI; otherwise the media store's
                    // DATA column supplies the path.
                    Cursor cursor = cr.query(mImageCaptureUri, null, null, null, null);
                    if (cursor == null) {
                            if (cursor == null) {
                                    String filePath = mImageCaptureUri.toString();
                                    System.out.println(filePath);
                                    if (filePath.contains("file:///")) {
                                            filePath = filePath.substring(7);
                                            return filePath;
                                    }
                            }
                    } else if (cursor != null) {
                            // For content URIs only the first row's DATA column is used as the
                            // file path; no row or no such column gives no path.
                            String filePath = null;
                            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            int orientationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                            if (cursor.moveToFirst() && dataIndex >= 0) {
                                    filePath = cursor.getString(dataIndex);
                                    if (orientationIndex >= 0)
                                            cursor.getString(orientationIndex);
                            }
                            cursor.close();
                            if (filePath != null) {
                                    return filePath;
                            }
                    }
                    // An empty string means no path was found.
                    return "";
            }
           
           
   		/**
		 * 讲bitmap转成文件保存本地
		 * @param image
		 */
		private void saveFile(Bitmap image) {
			if (image != null) {
				// The millisecond prefix keeps successive saves from sharing a name.
				String imgName =System.currentTimeMillis() + "belvitra.jpg";
				// imgPatch is concatenated directly, so it must end with a path separator. The
				// name is the current milliseconds plus "belvitra.jpg", e.g. "1234belvitra.jpg".
				String patch = BelvitraApplication.imgPatch + imgName;
				File file = new File(patch);
				if (!file.exists()) {
					try {
						// If the file cannot be created, nothing is saved or sent.
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
				}
				savePicToSdcard(image, patch);
			}
		}
		
		/**
		 * 将图片存入手机SDcard
		 * 
		 * @param bitmap
		 *            要保存的bitmap
		 * @param path
		 *            保存的图片路径
		 */
		public void savePicToSdcard(Bitmap bitmap, String path) {
			if (bitmap != null) {
				File destFile = new File(path);
				OutputStream outStream = null;
				try {
					outStream = new FileOutputStream(destFile);
					// The bitmap is written as JPEG at quality 100; after a successful write the
					// path goes to toSend.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							outStream);
					outStream.flush();
					outStream.close();
				} catch (IOException e) {
					// A failed write closes the stream and sends nothing.
					try {
						if (outStream != null)
							outStream.close();
					} catch (IOException ignored) {
					}
					ToastUtils.show(this, "图片读取失败");
					return;
				}
			}
			// 发送图片
			toSend(path);
		
		}
		
		
		/**
		 * 发送图片
		 * 
		 * @param path
		 *            图片路径
		 */
		private void toSend(String path) {
			File file = new File(path);
			if(!file.exists()){
				ToastUtils.show(this, "图片读取失败");
			}else{
				Faceicon faceicon = new Faceicon();
				faceicon.setPath("file://" + file.getAbsolutePath());
				faceicon.setFileName(file.getName());
				kjChatKeyboard.getOnOperationListener().selectedFace(faceicon);
			}
		}
		
		/**
		 * Built in a field initializer, so its Handler belongs to the thread that creates the
		 * activity, and onChange is delivered there.
		 */
		private class ContactObserver extends ContentObserver {
			public ContactObserver() {
				super(new Handler());
			}

			@Override
			public void onChange(boolean selfChange) {
				L.d("ContactObserver.onChange: " + selfChange);
				updateContactStatus();
			}
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// Query roster item and update the title
			updateContactStatus();
		}
	    
		/**
		 * Status changes are accepted but leave the screen as it is.
		 */
		@Override
		public void connectionStatusChanged(int connectedState, String reason) {
	
		}
		
		/**
		 * Unregistering before unbinding keeps the service from calling back into an unbound
		 * activity.
		 */
		private void unbindXMPPService() {
			try {
				// The callback is registered again in onServiceConnected when focus returns.
				if (mIMService != null)
					mIMService.unRegisterConnectionStatusCallback();
				unbindService(mServiceConnection);
			} catch (IllegalArgumentException e) {
				// Unbinding when not bound throws IllegalArgumentException, which is logged and
				// swallowed here.
				L.e("Service wasn't bound!");
			}
		}

		/**
		 * The jid is attached as intent data so the service binding is tied to this chat.
		 */
		private void bindXMPPService() {
			Intent mServiceIntent = new Intent(this, IMService.class);
			Uri chatURI = Uri.parse(mWithJabberID);
			mServiceIntent.setData(chatURI);
			bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Losing focus has already unbound the service, so the unbind here runs only while the
			// window still has focus.
			if (hasWindowFocus())
				unbindXMPPService();
			getContentResolver().unregisterContentObserver(mContactObserver);

		}

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			// Every gain of focus binds and every loss unbinds, so the service is held only while
			// the window is in front.
			if (hasFocus)
				bindXMPPService();
			else
				unbindXMPPService();
		}

		private void updateContactStatus() {
			// Looks up the roster row whose jid equals this chat's jid.
			Cursor cursor = getContentResolver().query(RosterProvider.CONTENT_URI, STATUS_QUERY,
					"jid = ?", new String[] { mWithJabberID }, null);
			int MODE_IDX = cursor.getColumnIndex("status_mode");
			int MSG_IDX = cursor.getColumnIndex("status_message");

			// Only an exactly-one-row result resets the title, which is rebuilt from the username
			// extra.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				cursor.getInt(MODE_IDX);
				cursor.getString(MSG_IDX);
				setTitle(XMPPHelper.splitJidAndServer(getIntent().getStringExtra(
						INTENT_EXTRA_USERNAME)));
			}
			cursor.close();

		}

		@Override
		public void onClick(View v) {
		}

		@Override
		public void onRefresh() {
			// Ends the refresh at once; no older messages are loaded.
			mMsgListView.stopRefresh();
		}

		@Override
		public void onLoadMore() {
		}

		
		private void setChatWindowAdapter() {

		    UserData userInfo = UserData.getUserInfo(this);
		    // Without a stored user whose login flag is set, the list gets no adapter.
		    if(userInfo == null || !userInfo.isLoginFlag()){
		    	return;
		    }
	        // History is limited to this jid and to the current user's consultant phone stored as
	        // user_id.
	        String selection = "jid=? and user_id=?";
	        String[] selectionArgs = new String[] { mWithJabberID, String.valueOf(userInfo.getConsultantUserPhone()) };
	        // AsyncQueryHandler runs the query on a worker thread and calls onQueryComplete back
	        // on the thread that created it.
	        AsyncQueryHandler queryHandler = new AsyncQueryHandler(getContentResolver()) {
	            @Override
	            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
	                ListAdapter adapter = new ChatAdapter(ActivityChat.this, cursor,
	                        PROJECTION_FROM, mMsgListView);
	                
	                mMsgListView.setAdapter(adapter);
	                // Scrolls to the last message; an empty cursor gives -1.
	                mMsgListView.setSelection(adapter.getCount() -1);//滑动到最下面
	            }

	        };
	        
	        // Uses token 0, no cookie and the provider's default sort order.
	        queryHandler.startQuery(0, null, ChatProvider.CONTENT_URI, PROJECTION_FROM, selection, selectionArgs, null);
	    }

}
