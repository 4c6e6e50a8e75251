/*
 * Shows the signed-in user's profile from UserManager. Sex and avatar are changed in place, while
 * name, city, phone and password edits are handed to other screens. onResume refreshes the text
 * fields from UserManager, so edits saved elsewhere appear on return. Sex and avatar changes post
 * to an endpoint chosen by user type (CONT_EDIT for type 2, otherwise EDIT) and are written back
 * to UserManager only when the server returns OK. Avatar images come from the camera or gallery
 * through onActivityResult; they are compressed, shown at once and uploaded as Base64.
 */
package com.taldavo.travel.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.utils.Base64Utils;
import com.taldavo.travel.utils.BitmapUtils;
import com.taldavo.travel.utils.CommonUtils;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.taldavo.travel.view.BottomChoiceDialog;
import com.taldavo.travel.view.MyAlertDialog;
import com.squareup.okhttp.Request;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
	TextView tv_title;
	ImageView iv_head;
	TextView et_name;
	TextView tv_tel;
	TextView et_adr;
	TextView tv_guide_no;
	TextView tv_card_no;
	TextView tv_guide_level;
	TextView tv_sex;
	private BottomChoiceDialog sexDialog;
	boolean isEdit = false;
	/**
	 * Index 0 maps to sex code 1 and index 1 to code 2, both in updateSex and in the UserManager
	 * write-back. This order must match the 1-means-first-label test in onResume.
	 */
	private String[] sexs = new String[]{"男","女"};
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_personal_info);
	}

	@Override
	public void getIntentData() {

	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("个人信息");
		tv_guide_no = (TextView) findViewById(R.id.tv_guide_no);
		tv_card_no = (TextView) findViewById(R.id.tv_card_no);
		tv_guide_level = (TextView) findViewById(R.id.tv_guide_level);
		// The three guide rows are made visible only for type 2 users; for other users their
		// visibility comes from the layout.
		if(UserManager.getInstance().getType() ==2){
			findViewById(R.id.layout_guide_no).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_card_no).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_guide_level).setVisibility(View.VISIBLE);
			tv_card_no.setText(UserManager.getInstance().getGuideNo());
			tv_guide_no.setText(UserManager.getInstance().getConduct_id());
			tv_guide_level.setText(UserManager.getInstance().getGuideLevel());
		}
		iv_head = (ImageView) findViewById(R.id.iv_head);
		et_name = (TextView) findViewById(R.id.et_name);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		et_adr = (TextView) findViewById(R.id.et_adr);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		// The avatar is loaded here from the stored URL, not in onResume, so after an upload the
		// view keeps the local bitmap set in onActivityResult.
		ImageLoader.getInstance().displayImage(UserManager.getInstance().getHead(),iv_head,PPApplication.getInstance().normalOptions());
	}

	/**
	 * Repopulated on every resume so values changed in UpdatePersonalInfoActivity or
	 * CheckOldPhoneActivity show on return. A getSex of 1 shows the first label, and anything else
	 * shows the second.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		et_name.setText(UserManager.getInstance().getUserName());
		tv_tel.setText(UserManager.getInstance().getPhone());
		et_adr.setText(UserManager.getInstance().getCity());
		tv_sex.setText(UserManager.getInstance().getSex()==1?"男":"女");
	}

	@Override
	public void initLinstener() {
		back();
		findViewById(R.id.tv_fix_password).setOnClickListener(this);
		findViewById(R.id.layout_head).setOnClickListener(this);
		findViewById(R.id.btn_login_out).setOnClickListener(this);
		findViewById(R.id.layout_sex).setOnClickListener(this);
		// Name and address share one listener class that builds the edit request from the clicked
		// id. Each gets its own instance, which holds no state.
		findViewById(R.id.layout_name).setOnClickListener(new InfoLayoutClickLinstener());
		findViewById(R.id.layout_address).setOnClickListener(new InfoLayoutClickLinstener());
		findViewById(R.id.layout_tel).setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_tel:
				startActivity(new Intent(this, CheckOldPhoneActivity.class));
				break;
			case R.id.layout_head:
				showPOP();
				break;

			case R.id.layout_sex:
				choiceSex();
				break;
			case R.id.tv_fix_password:
				startActivity(new Intent(this, UpdatePasswordActivity.class));
				break;
			case R.id.btn_login_out:
				exitLogin();
				break;
			default:
				break;
		}

	}
	private void exitLogin() {
		MyAlertDialog.showAlertView(this, 0, "提示", "确定退出吗", "确定", "取消", new MyAlertDialog.OnAlertViewClickListener() {
			@Override
			public void right() {
			}
			@Override
			public void left() {
				PPApplication.getInstance().loginOut(getSelf());
			}
		});
	}

	/**
	 * Builds the extras for UpdatePersonalInfoActivity: screen title, param key, current text and
	 * type key. For name these are param name and type user_nick, with the current et_name text.
	 * Any other id launches the screen with all four as empty strings.
	 */
	class InfoLayoutClickLinstener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getSelf(),UpdatePersonalInfoActivity.class);
			String title="";
			String param="";
			String value="";
			String type="";
			switch (v.getId()) {
			case R.id.layout_name:
				title = "修改用户名";
				param ="name";
				value = et_name.getText().toString();
				type ="user_nick";
				break;

			case R.id.layout_address:
				title = "修改所在地";
				param ="city";
				value = et_adr.getText().toString();
				type ="user_city";
				break;

			default:
				break;
			}
			intent.putExtra("title", title);
			intent.putExtra("param", param);
			intent.putExtra("value", value);
			intent.putExtra("type", type);
			startActivity(intent);
			
		}
		
	}
	private void choiceSex(){
		// The dialog is created on first use and reused on later taps.
		if(sexDialog ==null){
			sexDialog = new BottomChoiceDialog();
		}
		
		sexDialog.ShowDialog(this, "性别", sexs, new BottomChoiceDialog.OnBottomViewClickListener() {
			@Override
			public void confirm(String result) {
				// The label is set before the request because updateSex reads the new value back
				// from tv_sex; on a network error the stored value is restored.
				tv_sex.setText(result);
				updateSex();
			}
			@Override
			public void cancel() {
			}
		});
	}
	
	/**
	 * Posts the chosen sex with the user tag and id: 1 for the first label, 2 otherwise. On OK the
	 * same code is stored in UserManager, and the server's title message is toasted either way.
	 * Example: choosing the second label sends sex=2 and stores 2.
	 */
	private void updateSex() {
		String url = HttpUrl.EDIT;
		if(UserManager.getInstance().getType()==2){
			url = HttpUrl.CONT_EDIT;
		}
		 Map<String, String> params = new HashMap<String, String>();
		 params.put("sex", tv_sex.getText().toString().equals(sexs[0])?1+"":2+"");
		 params.put("tag", UserManager.getInstance().getUserType());
		 params.put("id", UserManager.getInstance().getUid()+"");
		 OkHttpClientManager.inputAsyn(getSelf(), url, new OkHttpClientManager.ResultCallback<String>() {
			 
			 @Override
			 public void onError(Request request, Exception e) {
				 MyToast.showNetError(getSelf());
				 tv_sex.setText(UserManager.getInstance().getSex()==1?"男":"女");
			 }
			 
			 @Override
			 public void onResponse(String response) {
				 try {
					 JSONObject object = new JSONObject(response);
					 if(object.optString("return").equals("OK")){
						 UserManager.getInstance().seSex(tv_sex.getText().toString().equals(sexs[0])?1:2);
					 }
					 MyToast.showToastShort(PersonalInfoActivity.this, object.optString("title"));
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
		}, params);
		
	}

	/**
	 * Offers camera or gallery. The dialog returns the picked label, which is matched by exact
	 * text.
	 */
	private void showPOP() {
		BottomChoiceDialog dialog = new BottomChoiceDialog();
		dialog.ShowDialog(this, "", new String[]{"拍照","从相册选择"}, new BottomChoiceDialog.OnBottomViewClickListener() {
			@Override
			public void confirm(String result) {
				if (result.equals("拍照")) {
					// Camera capture requires external storage, so the check happens before the
					// capture intent is sent.
					if (!CommonUtils.isExitsSdcard()) {
						MyToast.showToastShort(PersonalInfoActivity.this, "SD卡不存在，不能拍照");
					} else {
						startActivityForResult(new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE), CHOICE_BY_CAMERA);
					}
				}else if (result.equals("从相册选择")) {
					Intent intent = new Intent();
					// Below KitKat the generic GET_CONTENT picker with an image MIME type is used;
					// from KitKat on, ACTION_PICK on the external images collection. Either
					// returns a content Uri that onActivityResult reads.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						intent = new Intent(
								Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
					} else {
						intent = new Intent(
								Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					}
					startActivityForResult(intent, CHOICE_BY_LOCAL);// 采用ForResult打开
				}
			}
			@Override
			public void cancel() {
			}
		});
	}

	/**
	 * Request codes that tell the gallery and camera results apart in onActivityResult.
	 */
	private static final int CHOICE_BY_LOCAL = 1;
	private static final int CHOICE_BY_CAMERA = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// One catch wraps the whole handler, so a null Uri, an unreadable stream or a write
		// failure is only logged. Whatever steps ran before the failure keep their effect.
		try {
			if (resultCode == RESULT_OK) {
				if (requestCode == CHOICE_BY_LOCAL) {
					Uri uri = data.getData();
					// 打印出uri
					Log.e("uri", uri.toString());
					ContentResolver cr = getContentResolver();
					Bitmap bitmap;
					// try-with-resources closes the stream once decoding ends, even if
					// decodeStream throws.
					try (InputStream in = cr.openInputStream(uri)) {
						bitmap = BitmapFactory.decodeStream(in);
					}
					// 得到已经压缩的Bitmap
					iv_head.setImageBitmap(BitmapUtils.compressBitmap(bitmap));
					// compressBitmap runs twice on the same source, once for display and once for
					// upload.
					updateHead(BitmapUtils.compressBitmap(bitmap));
				} else if (requestCode == CHOICE_BY_CAMERA) {
					// 获取返回数据
					Bitmap bm = (Bitmap) data.getExtras().get("data");
					// 选择的相片进行保存（压缩）
					updateHead(BitmapUtils.compressBitmap(bm));
					iv_head.setImageBitmap(BitmapUtils.compressBitmap(bm));
					File myCaptureFile = new File("sdcard/head.jpg");
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
					// The uncompressed camera bitmap is also written as JPEG at quality 80, after
					// the upload has been started.
					bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
					bos.close();
				}
			}
		} catch (Exception e) {
			Log.e("Exception", e.getMessage(),e);
		}
	}
	
	/**
	 * Encodes the bitmap as Base64 into the img field, with tag and id, and posts to the same
	 * endpoint updateSex uses. On OK the head URL from the server replaces the stored one. On a
	 * network error the view is reset to the stored avatar.
	 */
	private void updateHead(Bitmap bm) {
		showLoadingDialog();
		String url = HttpUrl.EDIT;
		if(UserManager.getInstance().getType()==2){
			url = HttpUrl.CONT_EDIT;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("img",Base64Utils.bitmapToBase64(bm));
		params.put("tag", UserManager.getInstance().getUserType());
		params.put("id", UserManager.getInstance().getUid()+"");
		OkHttpClientManager.inputAsyn(getSelf(), url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onFilish() {
				super.onFilish();
				dismissLoadingDialog();
			}
			@Override
			public void onError(Request request, Exception e) {
				MyToast.showNetError(getSelf());
				ImageLoader.getInstance().displayImage(UserManager.getInstance().getHead(),iv_head,PPApplication.getInstance().normalOptions());
			}
			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if(object.optString("return").equals("OK")){
						UserManager.getInstance().setHead(object.optString("head"));
					}
					MyToast.showToastShort(PersonalInfoActivity.this, object.optString("title"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, params);
	}
}
