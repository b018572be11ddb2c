/*
 * Collects a feedback text and an optional picture and posts them to a server. The picture comes
 * from the gallery or the camera, both reached through a bottom popup. onActivityResult decodes
 * the returned picture, saves a full copy into app-private storage under a time-stamped name and
 * keeps a copy reduced to one fifth per side in uploadbitmap. On commit, upload runs an AsyncTask
 * that writes that bitmap as a PNG in the cache directory and sends a multipart POST with the
 * user, device, text, class and, when a picture exists, the file. An HTTP 200 clears the form;
 * anything else leaves it for a retry.
 */
package com.quadera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.util.ImageTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

/**
 * 反馈页面
 */

public class FeedbackActivity extends Activity implements OnClickListener {

	/**
	 * Request codes given to startActivityForResult; onActivityResult tells gallery and camera
	 * results apart by them, so the two must differ.
	 */
	private static final int PHOTO_WITH_DATA = 18;
	private static final int PHOTO_WITH_CAMERA = 37;

	/**
	 * Root of the inflated layout, kept as the anchor the popup is shown against.
	 */
	private View parentView;
	private Context mContext;

	private TextView upFileEt;
	private PopupWindow pop = null;
	private String	imgName  = "";
	private Button commitBtn;
	private EditText contentFile;
	/**
	 * Reduced copy of the last chosen picture; null means the feedback goes out as text only, and
	 * it returns to null after a successful upload.
	 */
	private Bitmap uploadbitmap = null;

	private String URL = "https://www.feedback.example/suggest/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		parentView = getLayoutInflater().inflate(R.layout.feedback_activity, null);

		setContentView(parentView);
		// init must follow setContentView, since its findViewById calls look into that layout.
		init();
	}

	public void init(){
		upFileEt = (TextView) findViewById(R.id.up_file_et);
		contentFile = (EditText) findViewById(R.id.content_et);
		commitBtn = (Button) findViewById(R.id.commit_btn);
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);

		pop.setWidth(LayoutParams.FILL_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// The popup is focusable and closes on outside touches; the background drawable is set for
		// it to handle those touches.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		// The popup's three buttons share this activity's onClick with the screen's own buttons
		// and are told apart by view id.
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);

		findViewById(R.id.img_seting_back).setOnClickListener(this);
		upFileEt.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_seting_back:
			finish();
			break;
		case R.id.up_file_et:
			// The label animates while the popup is open; each popup choice clears the animation.
			upFileEt.startAnimation(AnimationUtils.loadAnimation(
					FeedbackActivity.this, R.anim.activity_translate_in));

			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.commit_btn:
			// Only an exactly empty text is refused; text of spaces passes. With no picture
			// chosen, upload gets null and sends text only.
			if(contentFile.getText().toString().equals("")){
				Toast.makeText(mContext, "反馈内容不能为空!", Toast.LENGTH_SHORT).show();
			}else{
				upload(uploadbitmap);
			}
			break;
		case R.id.item_popupwindows_camera:
			doTakePhoto();
			pop.dismiss();
			upFileEt.clearAnimation();
			break;
		case R.id.item_popupwindows_Photo:
			doPickPhotoFromGallery();
			pop.dismiss();
			upFileEt.clearAnimation();
			break;
		case R.id.item_popupwindows_cancel:
			pop.dismiss();
			upFileEt.clearAnimation();
			break;
		default:
			break;
		}
	}

	private void doTakePhoto() {
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its full-size image to image.jpg at the external storage root, and the
		// PHOTO_WITH_CAMERA branch reads that same path, so both must match; each capture
		// overwrites the last.
		Uri photouri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photouri);
		startActivityForResult(intent,PHOTO_WITH_CAMERA);
	}

	private void doPickPhotoFromGallery() {
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*"); // 设置文件类型
		// Lets any app that offers images return one; its content URI comes back in
		// data.getData().
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, PHOTO_WITH_DATA);

	}

	/**
	 * Writes the bitmap as JPEG at quality 100 into an app-private file, replacing a file of the
	 * same name; exceptions are printed and swallowed, and the stream is closed in finally.
	 */
	private void savePicture(String pictureName,Bitmap bitmap) {
		FileOutputStream fos = null;
		try {
			fos = openFileOutput(pictureName, Context.MODE_PRIVATE);
			//bitmap为要保存的图片文件
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick changes nothing and goes straight to super.
		if (resultCode == RESULT_OK) {
		switch (requestCode) {
		case PHOTO_WITH_DATA:
			ContentResolver resolver = getContentResolver();
			// 照片的原始资源地址
			Uri originalUri = data.getData();
			String filePath = uri2filePath(originalUri);
			try {
				// 使用ContentProvider通过URI获取原始图片
				Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
				imgName=createPhotoFileName();
				savePicture(imgName, photo);
				if (photo != null) {
					// Integer division of each side, e.g. a 4000x3000 photo passes 800 and 600.
					uploadbitmap = ImageTools.zoomBitmap(photo, photo.getWidth() / 5, photo.getHeight() / 5);
					upFileEt.setText("图片选择成功!");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case PHOTO_WITH_CAMERA:  // 拍照返回
			String sdStatus = Environment.getExternalStorageState(); //检测SD卡是否存在
			// Without mounted external storage the captured file is not read and nothing changes.
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				filePath = Environment.getExternalStorageDirectory() + "/image.jpg";
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");
				imgName=createPhotoFileName();
				savePicture(imgName, bitmap);
				// decodeFile gives null for a missing or unreadable file, in which case the label
				// and uploadbitmap stay as they were.
				if (bitmap != null) {
					uploadbitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth()/5, bitmap.getHeight()/5);
					upFileEt.setText("图片选择成功!");
				}
			}
			break;
		}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private String createPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Local time to the second behind an IMG_ prefix, so two saves within the same second get
		// the same name and the second overwrites the first.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		String fileName = dateFormat.format(date) + ".jpg";
		return fileName;
	}

	/**
	 * Reads the DATA column of the first row, or null where the provider gives no cursor, no such
	 * column (a document URI) or no row. The cursor's lifecycle is left to the activity.
	 */
	public String uri2filePath(Uri uri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		if (actualimagecursor == null || actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || !actualimagecursor.moveToFirst())
			return null;
		// The column was checked above, so this lookup cannot throw.
		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor.getString(actual_image_column_index);
		return img_path;
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground, which returns "1"
	 * only on HTTP 200 and null for every other status or exception.
	 */
	private void upload(final Bitmap bitmap) {
		new AsyncTask<Bitmap, Void, String>() {
			ProgressDialog progressDialog;
			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(FeedbackActivity.this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在和服务器通信中……");
				progressDialog.show();
			}

			@Override
			protected String doInBackground(Bitmap... params) {
				try{
					// The app's own cache, which every device has and the app may write.
					File path = getCacheDir();
					if(!path.exists()){
						path.mkdirs();
					}
					// One fixed file name, overwritten by each upload and deleted only after a 200
					// response.
					File file = new File(path,  "photo.png");
					// A null bitmap short-circuits to true without writing anything; otherwise ret
					// is compress's result. PNG is lossless, so the quality of 50 is ignored.
					boolean ret = params[0] == null || params[0].compress(Bitmap.CompressFormat.PNG, 50, new FileOutputStream(file));
					if(ret){
						HttpClient client = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(URL);
						MultipartEntity entity = new MultipartEntity();
						// The fixed guest name stands in when MainActivity holds no logged-in
						// account in its static field.
						String aid = "游客";
						if(null != MainActivity.mTraAccount){
							aid = MainActivity.mTraAccount.getAccountId();
						}
						entity.addPart("user", new StringBody(aid,Charset.forName(HTTP.UTF_8)));
						entity.addPart("device", new StringBody("android"+Build.VERSION.RELEASE,Charset.forName(HTTP.UTF_8)));
						entity.addPart("content", new StringBody(contentFile.getText().toString(),Charset.forName(HTTP.UTF_8)));
						entity.addPart("fb_class", new StringBody("android"));
						// The FileBody is built in every case but attached only when a picture
						// exists; the log lines report it either way.
						ContentBody cbFile = new FileBody(file);

						if (params[0] != null) entity.addPart("file", cbFile);
						Log.d("feedback", "name="+cbFile.getFilename());
						Log.d("feedback", "file="+cbFile.getMimeType());
						Log.d("feedback", "length="+cbFile.getContentLength());
						httpPost.setEntity(entity);
						HttpResponse httpResponse = client.execute(httpPost);
						// The body is read to the end in 1024-byte chunks, each decoded as UTF-8,
						// and is only logged.
						if(httpResponse.getStatusLine().getStatusCode() == 200){
							InputStream is=httpResponse.getEntity().getContent();
							int len ;
							byte[] buffer = new byte[1024];
							StringBuffer stringBuffer = new StringBuffer();
							while ((len = is.read(buffer)) != -1) {
								stringBuffer.append(new String(buffer, 0, len,"utf-8"));
							}
							file.delete();
							Log.d("feedback","stringBuffer="+stringBuffer.toString().trim());
							return "1";
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				// On success the text, the label and the chosen picture are reset to their initial state.
				if (!TextUtils.isEmpty(result) && result.equals("1")) {
					Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
					contentFile.setText("");
					upFileEt.setText("点击上传图片");
					uploadbitmap = null;
				}else{
					// On failure the text and the chosen picture stay, so commit can be pressed
					// again.
					Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
				}
			};
		}.execute(bitmap);
	}

}
