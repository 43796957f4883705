/*
 * Lets the user replace their avatar image. onCreate reads the user bean and an optional Base64
 * image from the intent and shows the image. Tapping the change button or the image checks camera
 * and storage permissions on Android 6.0 and later, then offers a choice of camera or gallery. The
 * chosen picture goes to the system crop action at 256x256, which writes to a fixed file.
 * onActivityResult then decodes that file and posts it as a Base64 JPEG along with the user's
 * token. On a successful reply, the Base64 string is handed back to the caller as the activity
 * result.
 */
package com.cyvolia.xnpa.activities.web;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Web用户模块 - 修改用户头像页面
 */
public class WebUserSettingIconActivity extends RootActivity implements View.OnClickListener{

	//intent参数
	//图片对象
	public final static String USER_ICON_CONTENT = "user_icon_content";

	//修改用户头像
	private final String URL_UPDATE_USER_HEAD_IMAGE = "/api/user/setheader";
	
	//权限申请请求码
	private final int PERMISSION_REQUEST_CODE = 100;
	
	//权限检测列表
    private final String[] PERMISSION_ARRAY = new String[]
    	{
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
    	};
	
	//当前用户信息
	private CommonUserBean mUserBean;
	
    //当前基本用户中的临时图片
	private Bitmap mUserImageBitmap;
	
    /**
     * Rebuilt on each click so it holds only the permissions not yet granted; the list object is
     * reused across clicks rather than reallocated.
     */
    private List<String> mNeedPermissionList;

	/**
	 * Request codes that onActivityResult dispatches on, so each value must stay distinct.
	 */
	final int CAMERA_TO_TAKE_PHOTO = 1;   //照相
	final int CHOOSE_PHOTO_FROM_CALLERY = 2;   //选择图片
	final int CROP_PHOTO_FINISHED = 3;  //照片已剪切
	
	//照相文件
	private File mCameraSaveFile;
	
	//剪切输出文件的Uri
	private Uri mURITempFile;
	
	//顶部 - 取消
	private Button mCancelBtn;
	
	//顶部 - 更换
	private Button mChangeBtn;
	
	//更换头像选择
	private String[] mChangeTipArray;

	
	//用户头像
	private ImageView mUserIconView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_user_setting_icon_activity_layout);

		setStatusBarColorID(R.color.web_model_theme_color);

		registerTitleBarID(R.id.title_bar);
		
		//首先读取intent中的userbean
		Intent intent = getIntent();
		// Without this extra, mUserBean stays null and uploadUserHeadImage returns early, so a
		// cropped image is never shown or sent.
		if(intent.hasExtra("webIntentUserBean"))
		{
			mUserBean = (CommonUserBean)intent.getSerializableExtra("webIntentUserBean");
		}
		
		// Order matters: doChangeUserIcon treats index 0 as camera and index 1 as gallery. Index 2
		// (cancel) matches no case, so nothing is started.
		mChangeTipArray = new String[]{
				getResources().getString(R.string.web_user_setting_icon_change_camera),
				getResources().getString(R.string.web_user_setting_icon_change_gallery),
				getResources().getString(R.string.common_cancel)
		};

		RelativeLayout titleBar = (RelativeLayout)findViewById(R.id.title_bar);
		titleBar.setBackgroundColor(getResources().getColor(R.color.web_model_theme_color));

		TextView titleText = (TextView)titleBar.findViewById(R.id.default_title_bar_title);
		titleText.setText(R.string.web_user_setting_icon_activity_title);
		titleText.setTextColor(getResources().getColor(R.color.web_model_title_bar_title_color));

		mCancelBtn = (Button)titleBar.findViewById(R.id.default_title_bar_cancel);
		mCancelBtn.setOnClickListener(this);
		
		//修改
		mChangeBtn = (Button)titleBar.findViewById(R.id.default_title_bar_other);
		mChangeBtn.setTextColor(getResources().getColorStateList(R.color.web_model_title_bar_quit));
		mChangeBtn.setText(R.string.web_user_setting_icon_change_btn);
		mChangeBtn.setOnClickListener(this);
		//imageview
		mUserIconView = (ImageView)findViewById(R.id.web_user_setting_icon_content);
		mUserIconView.setOnClickListener(this);
		
		if(intent.hasExtra(USER_ICON_CONTENT))
		{
			String iconBase64 = intent.getStringExtra(USER_ICON_CONTENT);
			if(!TextUtils.isEmpty(iconBase64))
			{
				// Percent escapes in the extra are undone before Base64 decoding.
				byte[] image = Base64.decode(Uri.decode(iconBase64), Base64.DEFAULT);
				mUserImageBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
				mUserIconView.setImageBitmap(mUserImageBitmap);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if(vid == R.id.default_title_bar_cancel)
		{
			finish();
		}
		else if(vid == R.id.default_title_bar_other ||
				vid == R.id.web_user_setting_icon_content)
		{
			// Below Android 6.0, permissions are granted at install time, so the chooser opens
			// directly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				doChangeUserIcon();
	            return;
	        }
			if(mNeedPermissionList==null)
			{
				mNeedPermissionList = new ArrayList<>();
			}
			else
			{
				mNeedPermissionList.clear();
			}

            // Example: if CAMERA is granted and storage is not, only WRITE_EXTERNAL_STORAGE is
            // requested. If both are granted, the chooser opens with no prompt.
            for (String permission : PERMISSION_ARRAY) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                	mNeedPermissionList.add(permission);
                }
            }
            if (!mNeedPermissionList.isEmpty()) {
                String[] permissions = new String[mNeedPermissionList.size()];
                mNeedPermissionList.toArray(permissions);
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
            }
            else
            {
            	doChangeUserIcon();
            }
		}
	}


	/**
	 * 任何平台的返回，都会在activity中回调
	 * 权限只对6.0以上做处理
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The first denied permission decides the outcome. If no rationale would be shown,
            // hasDenied leads to an explanatory dialog; otherwise the method returns silently and
            // the user must tap again. Only when every result is granted does the chooser open,
            // and an empty result array also falls through to it.
            boolean hasDenied = false;
            for(int i = 0;i<grantResults.length;i++) {
            	int result = grantResults[i];
            	String permission = permissions[i];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    //拒绝并且勾选不再提示
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,permission)) {
                    	hasDenied = true;
                        break;
                    }
                    //仅被拒绝，不做处理
                    return;
                } else {
                	continue;
                }

            }
            if(hasDenied){

            	MyDialog.Builder builder = new MyDialog.Builder(this);
    			builder.setTitle(R.string.common_tip)
    				.setMessage(R.string.web_user_setting_icon_change_permission_error)
    				.setPositiveButton(R.string.common_confirm, null);
    			MyDialog dialog = builder.create();
    			dialog.show();
            }
            else
            {
            	doChangeUserIcon();
            }
        }
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        
		// Any non-OK result, including the user backing out of the camera, gallery or crop, shows
		// the failure message and ends the chain.
		if(resultCode != Activity.RESULT_OK)
		{
			MyDialog.quickShow(WebUserSettingIconActivity.this, R.string.web_user_setting_icon_change_failure);
			return;
		}
		
        switch (requestCode) {
	        case CAMERA_TO_TAKE_PHOTO:
    			try {
					Uri imageUri;
    				// The camera wrote to mCameraSaveFile, so its URI is rebuilt the same way it
    				// was passed to the camera: a FileProvider URI from API 24, a file URI before
    				// that.
    				if (Build.VERSION.SDK_INT >= 24) {
    					imageUri = FileProvider.getUriForFile(WebUserSettingIconActivity.this, "com.cyvolia.xnpa.provider", mCameraSaveFile);
    				}else {
    					imageUri = Uri.fromFile(mCameraSaveFile);
    				}
    				startPhotoZoom(imageUri, 256, 256);
    			} 
    			catch (Exception e) 
    			{
    				
    			}
    			break;
	        case CHOOSE_PHOTO_FROM_CALLERY:
				// The gallery returns the picked image's URI in data, which feeds straight into
				// the crop step.
				startPhotoZoom(data.getData(), 256, 256);
	            break;
	        case CROP_PHOTO_FINISHED:
				// The crop activity wrote its output to mURITempFile, which startPhotoZoom set.
				uploadUserHeadImage();
        		break;
			default:
				break;
        }
    }
		
	
	@Override
	public void handleReceiveMessage(Intent intent) {
		super.handleReceiveMessage(intent);
	}
	
	/*
	 * 当界面destroy时销毁
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
    protected void onDestroy() {
		
		// The isRecycled check keeps an already recycled bitmap from being recycled a second time.
		if(mUserImageBitmap!=null &&
				mUserImageBitmap.isRecycled() == false)
		{
			mUserImageBitmap.recycle();
			mUserImageBitmap = null;
		}

        super.onDestroy();
    }

	/**
	 * 更改用户头像，此调用首先弹出对话框，提供选择
	 */
	private void doChangeUserIcon()
	{
		MyDialog.Builder builder = new MyDialog.Builder(this);

		builder.setItems(mChangeTipArray, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {

				// which is the index of the tapped entry in mChangeTipArray.
				switch(which)
				{
				case 0:
				{
					try 
					{
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// No installed app handles image capture, so an error is shown instead of
						// starting the intent.
						if(intent.resolveActivity(getPackageManager())==null)
						{
							MyDialog.quickShow(WebUserSettingIconActivity.this, R.string.web_user_setting_icon_change_camera_page_error);
							return;
						}
						
						// The file is created once and then reused, so later captures in this
						// activity instance overwrite the same path.
						if(mCameraSaveFile==null)
						{
							mCameraSaveFile = createImageFile();
						}
						
						if (Build.VERSION.SDK_INT >= 24) {
							intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(WebUserSettingIconActivity.this, "com.cyvolia.xnpa.provider", mCameraSaveFile));
						} 
						else
						{
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraSaveFile));
						}
						startActivityForResult(intent, CAMERA_TO_TAKE_PHOTO);
					} 
					catch (Exception ex) 
					{
						Log.e("异常", ex.toString());
					}
					break;
				}
				case 1:
				{
					Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent1, CHOOSE_PHOTO_FROM_CALLERY);
					break;
				}
				}
			}
		});

		MyDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * 创建目标文件
	 * @return
	 */
	private File createImageFile()
	{
	    // Photos go into a subfolder of the shared Pictures directory. If that folder cannot be
	    // created, an error is shown and null is returned.
	    File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CameraDemo");
	    if(!storageDir.exists())
	    {
	    	if(!storageDir.mkdirs())
			{
				MyDialog.quickShow(WebUserSettingIconActivity.this, R.string.web_user_setting_icon_change_camera_save_error);
				return null;
			}
	    }

	    // 创建一个文件名称
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	    // The pattern yields JPEG_ followed by eight date digits, an underscore and six time
	    // digits. Locale.US keeps these digits ASCII whatever the device locale.
	    String imageFileName = "JPEG_" + timeStamp;
	    // 创建文件
	    File image = new File(storageDir + File.separator + imageFileName + ".jpg");
	    return image;
	}
	
    /**
     * Starts the system crop action on inUri and asks it to write the result to a fixed
     * Small/small.jpg file, so each crop overwrites the previous one.
     */
    private void startPhotoZoom(Uri inUri, int outputX, int outputY) 
    {

		File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Small");
    	String imageFileName = "small";
    	File mCameraSaveFileS = new File(storageDir + File.separator + imageFileName + ".jpg");
	        
		// 创建文件夹
	    if(!storageDir.exists())
	    {
	    	if(!storageDir.mkdirs())
			{
				MyDialog.quickShow(WebUserSettingIconActivity.this, R.string.web_user_setting_icon_change_camera_save_error);
				return;
			}
	    }
	        
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(inUri, "image/*");
	    intent.putExtra("crop", "true");
	    // outputX,outputY 是剪裁图片的宽高  
	    intent.putExtra("scale",true);
	    // aspectX is the output ratio as a float against an aspectY of 1. With 256 and 256 it is
	    // 1.0, which gives a square crop.
	    intent.putExtra("aspectX", outputX*1.0f/outputY);  
	    intent.putExtra("aspectY", 1);  
	    intent.putExtra("outputX", outputX);  
	    intent.putExtra("outputY", outputY);
	    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	    intent.putExtra("noFaceDetection", true); // no face detection
	    
	    // From API 24 the input is a content URI, so the crop app is granted read and write access
	    // to it.
	    if (Build.VERSION.SDK_INT >= 24) {
        	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        	intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } 
	    
	    // Kept in a field because, after CROP_PHOTO_FINISHED, uploadUserHeadImage reads the
	    // cropped file from this URI.
	    mURITempFile = Uri.fromFile(mCameraSaveFileS);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, mURITempFile);
	    startActivityForResult(intent, CROP_PHOTO_FINISHED); 
    }
	
	/**
	 * 上传用户头像，需持有用户信息才可以进行此操作
	 */
	private void uploadUserHeadImage()
	{
		// Without a user bean there is no token to send, so nothing is decoded or uploaded.
		if(mUserBean==null)
		{
			return;
		}
		
		Bitmap headBitmap = null;
		try 
		{
			// If the cropped file cannot be opened, headBitmap stays null and the method returns
			// without changing the view.
			headBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(mURITempFile));
		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		if(headBitmap==null)
		{
			return;
		}

		// The previous bitmap is recycled before the view switches to the new one.
		if(mUserImageBitmap!=null &&
				mUserImageBitmap.isRecycled() == false)
		{
			mUserImageBitmap.recycle();
			mUserImageBitmap = null;
		}
		mUserImageBitmap = headBitmap;
		mUserIconView.setImageBitmap(mUserImageBitmap);
		
		// run() fills req, myLoading and encodedIconStr, and onSuccess and onFailure read them
		// afterwards, so these fields carry state between the callbacks of one task.
		WebTask changeUserIconTask = new WebTask() 
		{
			@Override  
			public void run() throws Exception 
			{		
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// JPEG quality 80; Base64.DEFAULT inserts line breaks into the encoded string.
				mUserImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				encodedIconStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
				// Loading indicator with a 30000 ms timeout; each exit path of onSuccess and
				// onFailure hides it.
				myLoading = MyLoading.show(WebUserSettingIconActivity.this, false, 30000);
				req = new WebHttpPostReq();
	            req.setBodyParam("img",encodedIconStr);
	            req.setReqHeadParam("token", mUserBean.token);
				req.post(URL_UPDATE_USER_HEAD_IMAGE, null, null);
			}
			
			@Override  
			public void onSuccess() 
			{
				// Checks run in order: JSON format, then OK status. When the status is not OK, the
				// server's err_msg is shown only if both the token check and the server check
				// pass.
				JSONObject rspContentObj = WebHttpResponseParser.parseResponse(req.responseContent);

				//检测JSON
				if(WebHttpResponseParser.globalCheckResponseJsonFormat(WebUserSettingIconActivity.this, rspContentObj) == false)
				{
					myLoading.hide();
					return;
				}
				//检测JSON表示的ERR_CODE
				if(WebHttpResponseParser.globalCheckResponseJsonOK(WebUserSettingIconActivity.this, rspContentObj) == false)
				{
					if(WebHttpResponseParser.globalCheckResponseJsonToken(WebUserSettingIconActivity.this, rspContentObj) &&
							WebHttpResponseParser.globalCheckResponseJsonServer(WebUserSettingIconActivity.this, rspContentObj))
					{
						int err_code = rspContentObj.optInt("err_code", -1);
						String err_msg = rspContentObj.optString("err_msg");
						
						MyDialog.quickShow(WebUserSettingIconActivity.this, err_msg);
						myLoading.hide();
					}
					else
					{
						myLoading.hide();
					}
					return;
				}

				myLoading.hide();

				//弹出提示框，用户确定后返回
				MyDialog.Builder builder = new MyDialog.Builder(WebUserSettingIconActivity.this);
				builder.setTitle(R.string.common_tip)
					.setMessage(R.string.web_user_setting_icon_change_success)
					.setPositiveButton(R.string.common_confirm, 
							new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// On the UI thread, clears the image view, returns the new Base64
							// string to the caller with RESULT_OK, and then calls
							// clearActivitiesUtil with WebUserSettingActivity.
							ThreadUtil.postOnUI(new Runnable() {
								
								@Override
								public void run() 
								{
									mUserIconView.setImageBitmap(null);
									Intent extraIntent = new Intent();
									extraIntent.putExtra(USER_ICON_CONTENT, encodedIconStr);
									setResult(Activity.RESULT_OK,extraIntent);
									clearActivitiesUtil(WebUserSettingActivity.class);
								}
							});
						
						}
					});
				
				MyDialog dialog = builder.create();
				// Not cancelable, so the dialog can be left only through the confirm button, which
				// sets the result.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}  
    	
			@Override  
			public void onFailure(Exception e) 
			{
				myLoading.hide();
			}  
	          
	        //会话持有对象  

			private MyLoading myLoading;
			private WebHttpPostReq req;

			private String encodedIconStr;
	    };  

	    WebTaskHelper.getInstance().execute(changeUserIconTask);
	}

	
}
