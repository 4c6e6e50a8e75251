/*
 * Collects a guide's name, certificate number, card number, level and four photos, checks them and
 * submits them in one asynchronous request, then swaps the form for a waiting layout on success.
 * Tapping a photo slot sets index, opens a gallery-or-camera chooser, and the returned image comes
 * back through onActivityResult into setImage, which uses index to pick the slot; index must
 * therefore be set before the picker starts. The level comes from a bottom choice dialog, and a
 * date popup dims the window while it is shown. back() also finishes the static
 * RegisterMainActivity instance.
 */
package com.taldavo.travel.activity.guide;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pickerview.TimePopupWindow;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.activity.RegisterMainActivity;
import com.taldavo.travel.utils.Base64Utils;
import com.taldavo.travel.utils.BitmapUtils;
import com.taldavo.travel.utils.CommonUtils;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.taldavo.travel.view.BottomChoiceDialog;
import com.squareup.okhttp.Request;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideRegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_name;
	private EditText et_id_card;
	private EditText et_card_no;
	private TextView tv_time;
	private ImageView photo_1;
	private ImageView photo_2;
	private ImageView photo_3;
	private ImageView photo_4;
	private TextView tv_photo1;
	private TextView tv_photo2;
	private TextView tv_photo3;
	private TextView tv_photo4;
	private TextView tv_level;
	/**
	 * Full-size bitmaps kept for upload while the ImageViews show compressed copies; null means
	 * the slot is still empty, and checkData blocks submission until all four are set.
	 */
	private Bitmap bitmap1,bitmap2,bitmap3,bitmap4;
	
	private TextView tv_title;

	private BottomChoiceDialog dialog;
	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell a gallery pick
	 * from a camera shot.
	 */
	private static final int CHOICE_BY_LOCAL = 0x01;
	private static final int CHOICE_BY_CAMERA = 0x02;

	/**
	 * Slot (0 to 3) that the next returned image fills; written by ImageViewClick before the
	 * chooser opens and read later by setImage, so picking again for a slot replaces its image.
	 */
	private int index = 0;
	private TimePopupWindow window;
	/**
	 * Four-digit year, two-digit month and two-digit day, hyphen-separated, applied to the date
	 * chosen in the popup.
	 */
	private String formatStr = "yyyy-MM-dd";

	/**
	 * Trimmed form values captured by checkData at submit time; uploadInfo sends these fields
	 * rather than reading the views.
	 */
	private String name;
	private String guide_no;
	private String idCard;
	private String level;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_guide_register);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("导游注册");

		et_name = (EditText) findViewById(R.id.et_name);

		tv_time = (TextView) findViewById(R.id.tv_time);

		photo_1 = (ImageView) findViewById(R.id.photo_1);
		photo_2 = (ImageView) findViewById(R.id.photo_2);
		photo_3 = (ImageView) findViewById(R.id.photo_3);
		photo_4 = (ImageView) findViewById(R.id.photo_4);

		tv_photo1 = (TextView) findViewById(R.id.tv_photo1);
		tv_photo2 = (TextView) findViewById(R.id.tv_photo2);
		tv_photo3 = (TextView) findViewById(R.id.tv_photo3);
		tv_photo4 = (TextView) findViewById(R.id.tv_photo4);

		et_id_card = (EditText) findViewById(R.id.et_id_card);
		et_card_no = (EditText) findViewById(R.id.et_card_no);

		tv_level = (TextView) findViewById(R.id.tv_level);

	}

	@Override
	public void initLinstener() {
		findViewById(R.id.tv_save).setOnClickListener(this);
		findViewById(R.id.iv_left).setOnClickListener(this);
		
		// Each view gets its own ImageViewClick; a slot's image and its caption map to the same
		// index.
		photo_1.setOnClickListener(new ImageViewClick());
		photo_2.setOnClickListener(new ImageViewClick());
		photo_3.setOnClickListener(new ImageViewClick());
		photo_4.setOnClickListener(new ImageViewClick());
		
		tv_photo1.setOnClickListener(new ImageViewClick());
		tv_photo2.setOnClickListener(new ImageViewClick());
		tv_photo3.setOnClickListener(new ImageViewClick());
		tv_photo4.setOnClickListener(new ImageViewClick());

		tv_time.setOnClickListener(this);
		tv_level.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	/**
	 * Maps the clicked view to a slot index, then opens the source chooser; an unknown id leaves
	 * index unchanged but still opens the chooser.
	 */
	class ImageViewClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photo_1:
			case R.id.tv_photo1:
				index = 0;
				break;

			case R.id.photo_2:
			case R.id.tv_photo2:
				index = 1;
				break;

			case R.id.photo_3:
			case R.id.tv_photo3:
				index = 2;
				break;

			case R.id.photo_4:
			case R.id.tv_photo4:
				index = 3;
				break;

			default:
				break;
			}
			showChoicePic();
		}
		
	}
	
	private void showChoicePic() {
		// Created on first use and reused for later taps.
		if (dialog == null) {
			dialog = new BottomChoiceDialog();
		}
		final String[] items = new String[] { "从相册选择", "拍照" };
		dialog.ShowDialog(this, "选择照片来源", items,
				new BottomChoiceDialog.OnBottomViewClickListener() {
					@Override
					public void confirm(String result) {
						// The camera option is matched by suffix and the gallery option by exact
						// text; a result matching neither does nothing.
						if (result.endsWith(items[1])) {
							// Capture is refused with a toast when CommonUtils reports no SD card.
							if (!CommonUtils.isExitsSdcard()) {
								MyToast.showToastShort(getSelf(),
										"SD卡不存在，不能拍照");
								return;
							}
							// No output Uri is supplied, so the camera returns only a small bitmap
							// in the "data" extra, which onActivityResult reads.
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intent, CHOICE_BY_CAMERA);
						} else if (result.equals("从相册选择")) {
							Intent intent = new Intent();
							// Before KitKat a GET_CONTENT request filtered to images is used; from
							// KitKat on, images are picked straight from MediaStore external
							// storage. Both return a content Uri in data.getData().
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
								intent = new Intent(Intent.ACTION_GET_CONTENT);
								intent.setType("image/*");
							} else {
								intent = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							}
							startActivityForResult(intent, CHOICE_BY_LOCAL);
						}
					}
					@Override
					public void cancel() {
					}
				});
	}
	
	/**
	 * Level chooser, created on first tap and reused.
	 */
	BottomChoiceDialog levelDialog = null;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
		case R.id.tv_back:
			back();
			break;
		case R.id.tv_time:
			showTimePop();
			break;
		case R.id.tv_level:
			showLevel();
			break;
		case R.id.tv_save:
			uploadInfo();
			break;

		default:
			break;
		}
	}

	private void showLevel(){
		if (levelDialog == null) {
			levelDialog = new BottomChoiceDialog();
		}
		levelDialog.ShowDialog(this, "导游等级",
				new String[] { "初级", "中级","高级","特级"},
				new BottomChoiceDialog.OnBottomViewClickListener() {
					@Override
					public void confirm(String result) {
						// The chosen label is also shown in tv_level, which checkData reads back
						// into level on submit.
						level = result;
						tv_level.setText(result);
					}
					@Override
					public void cancel() {
					}
				});
		
	}
	
	/**
	 * Sends nothing unless checkData passes. Each photo is sent as a separate Base64 field, and
	 * the phone comes from the logged-in account. The loading dialog is hidden in onFilish. A
	 * "result" of 1 means success; any other value shows the server's "data" text, and an
	 * unparseable body shows a generic failure toast.
	 */
	private void uploadInfo(){
		if(checkData()){
			showLoadingDialog();
			Map<String,String> params = new HashMap<String, String>();
			params.put("conduct_id", idCard);
			params.put("name", name);
			params.put("imgcont", Base64Utils.bitmapToBase64(bitmap1));
			params.put("imgcert_ori", Base64Utils.bitmapToBase64(bitmap2));
			params.put("id_ori", Base64Utils.bitmapToBase64(bitmap3));
			params.put("id_tran",Base64Utils.bitmapToBase64(bitmap4));
			params.put("phone", UserManager.getInstance().getAccount());
			params.put("guide_level", level);
			params.put("guide_no", guide_no);
			OkHttpClientManager.inputAsyn(this, HttpUrl.CONT_INFO, new OkHttpClientManager.ResultCallback<String>() {

				@Override
				public void onFilish() {
					super.onFilish();
					dismissLoadingDialog();
				}
				
				@Override
				public void onError(Request request, Exception e) {
					MyToast.showNetError(getSelf());
				}

				@Override
				public void onResponse(String response) {
					try {
						JSONObject object = new JSONObject(response);
						if(object.optInt("result") == 1){
							saveSuccess();
						} else {
							MyToast.showToastShort(getSelf(), object.optString("data"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.showToastShort(getSelf(), "提交失败");
					}
				}
			}, params);
		}
	}

	/**
	 * Reads every field first, then reports only the first problem in a fixed order: name,
	 * certificate number, card number, level, then photos one to four. Returns true only when
	 * every check passes.
	 */
	private boolean checkData() {
		boolean isOK = false;
		name = et_name.getText().toString().trim();
		idCard = et_id_card.getText().toString().trim();
		level = tv_level.getText().toString();
		guide_no = et_card_no.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			MyToast.showToastShort(this, "姓名不能为空");
		} else if(TextUtils.isEmpty(idCard)){
			MyToast.showToastShort(this, "导游证号不能为空");
		} else if(TextUtils.isEmpty(guide_no)){
			MyToast.showToastShort(this, "导游卡号不能为空");
		} else if(level.equals("导游等级")){
			MyToast.showToastShort(this, "请选择导游等级");
		} else if(bitmap1 == null){
			MyToast.showToastShort(this, "请上传手持导游证照片");
		} else if(bitmap2 == null){
			MyToast.showToastShort(this, "请上传导游证照片");
		} else if(bitmap3 == null){
			MyToast.showToastShort(this, "请上传身份证(正面)照片");
		} else if(bitmap4 == null){
			MyToast.showToastShort(this, "请上传身份证(反面)照片");
		} else {
			isOK = true;
		}
		return isOK;
	}

	/**
	 * Hides the form and inflates the waiting stub. A ViewStub can be inflated only once, because
	 * it removes itself from the hierarchy.
	 */
	private void saveSuccess(){
		findViewById(R.id.layout_register_personalinf).setVisibility(View.GONE);
		ViewStub stub_register_watting = (ViewStub) findViewById(R.id.stub_register_watting);
		stub_register_watting.inflate();
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		TextView tv_1 = (TextView) findViewById(R.id.tv_1);
		TextView tv_2 = (TextView) findViewById(R.id.tv_2);
		// Colour lookup is wrapped so that a failure there does not stop the icon swap below.
		try {
			tv_1.setTextColor(getResources().getColor(R.color.normal_text));
			tv_2.setTextColor(getResources().getColor(R.color.orange_text));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ImageView iv_1 = (ImageView) findViewById(R.id.iv_1);
		ImageView iv_2 = (ImageView) findViewById(R.id.iv_2);
		// Moves the visible step marker from the first icon to the second.
		iv_1.setVisibility(View.INVISIBLE);
		iv_2.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only RESULT_OK is handled. Any exception, such as a null Uri, a missing extra or a stream
	 * failure, is logged and leaves the slot unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = null;
				if (requestCode == CHOICE_BY_LOCAL) {
					/**
					 * 从相册选择图片后返回，按uri读取图片
					 */
					Uri uri = data.getData();
					Log.e("uri", uri.toString());
					ContentResolver cr = this.getContentResolver();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 2 decodes at half width and half height, so a 4000x3000
					// image becomes 2000x1500.
					options.inSampleSize = 2;
					// options为图片的Options参数，若为null，则为默认构造
					try (InputStream in = cr.openInputStream(uri)) {
						bitmap = BitmapFactory.decodeStream(in, null, options);
					}
					setImage(bitmap);
				} else if (requestCode == CHOICE_BY_CAMERA) {
					/**
					 * 当选择调用相机拍照选择图片的情况下返回
					 */
					Bitmap bm = (Bitmap) data.getExtras().get("data");
					setImage(bm);
				}
			}
		} catch (Exception e) {
			Log.e("Exception", e.getMessage(), e);
		}
	}
	
	/**
	 * Built once. The select listener writes the formatted date to tv_time, and the dismiss
	 * listener restores window alpha to 1.0, undoing the dimming applied in showTimePop.
	 */
	private void initPOP() {
		// 时间选择器
		window = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
		// 时间选择后回调
		window.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				SimpleDateFormat format = new SimpleDateFormat(formatStr);
				tv_time.setText(format.format(date));
			}
		});
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Opens the popup at the bottom of layout_parent, preset to the current time, then dims the
	 * window to half opacity until dismissal.
	 */
	private void showTimePop() {
		if (window == null) {
			initPOP();
		}
		window.showAtLocation(findViewById(R.id.layout_parent),
				Gravity.BOTTOM, 0, 0, new Date(System.currentTimeMillis()));
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Stores the original bitmap for upload and displays a compressed copy; an index outside 0 to
	 * 3 does nothing.
	 */
	private void setImage(Bitmap bitmap){
		switch (index) {
		case 0:
			bitmap1 = bitmap;
			photo_1.setImageBitmap(BitmapUtils.compressBitmap(bitmap));
			break;
		case 1:
			bitmap2 = bitmap;
			photo_2.setImageBitmap(BitmapUtils.compressBitmap(bitmap));
			break;
		case 2:
			bitmap3 = bitmap;
			photo_3.setImageBitmap(BitmapUtils.compressBitmap(bitmap));
			break;
		case 3:
			bitmap4 = bitmap;
			photo_4.setImageBitmap(BitmapUtils.compressBitmap(bitmap));
			break;

		default:
			break;
		}
	}

	/**
	 * Also finishes RegisterMainActivity when its static reference is set, so leaving exits the
	 * whole registration flow.
	 */
	@Override
	public void back() {
		if(RegisterMainActivity.activity != null){
			RegisterMainActivity.activity.finish();
		}
		finish();
	}


}
