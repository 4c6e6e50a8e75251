/*
 * Collects a star rating, review text and up to three photos for one order, then posts them as a
 * review. The order details come from the launching Intent's extras: "orderNo", "money",
 * "address", "time" and "img". Tapping the add-picture view opens a bottom dialog offering the
 * gallery or the camera. onActivityResult decodes the returned picture, shows it in the next free
 * slot and appends it to bitmaps. commint validates the input, Base64-encodes every collected
 * bitmap into the request parameters and posts them asynchronously to HttpUrl.COMMENT.
 */
package com.taldavo.travel.activity.tourist;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布评论
 */
public class PostReleaseActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_img, img_1, img_2, img_3;
	private TextView tv_title, tv_order_no, tv_money, tv_time, tv_address;
	private RatingBar rb_release;
	private EditText et_content;
	private BottomChoiceDialog dialog;
	/**
	 * Pictures in the order they were added. The list size picks the slot for the next picture,
	 * onClick uses it to cap the total at three, and commint uploads each entry as img[i].
	 */
	private List<Bitmap> bitmaps = new ArrayList<>();
	/**
	 * Request codes that onActivityResult uses to tell a gallery result from a camera result.
	 */
	private static final int CHOICE_BY_LOCAL = 1;
	private static final int CHOICE_BY_CAMERA = 2;
	/**
	 * Read from the "orderNo" extra, shown in tv_order_no and sent as order_id.
	 */
	private String orderNo;
	private CheckBox cb_comment;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_post_release);
	}

	@Override
	public void getIntentData() {
		orderNo = getIntent().getStringExtra("orderNo");
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("发布评价");
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_money = (TextView) findViewById(R.id.tv_money);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		img_1 = (ImageView) findViewById(R.id.img_1);
		img_2 = (ImageView) findViewById(R.id.img_2);
		img_3 = (ImageView) findViewById(R.id.img_3);
		ViewGroup.LayoutParams layoutParams = img_1.getLayoutParams();
		// The height is the screen width divided by three, minus dip2px(this, 10). For example, a
		// width of 1080 with dip2px returning 30 gives 360 - 30 = 330. Only img_1's layout params
		// are changed here.
		layoutParams.height = PPApplication.getInstance().getWidth(this) / 3
				- PPApplication.getInstance().dip2px(this, 10);
		img_1.setLayoutParams(layoutParams);
		rb_release = (RatingBar) findViewById(R.id.rb_release);
		cb_comment = (CheckBox) findViewById(R.id.cb_comment);
		et_content = (EditText) findViewById(R.id.et_content);
	}


	@Override
	public void initLinstener() {
		back();
		findViewById(R.id.tv_add_pic).setOnClickListener(this);
	}


	@Override
	public void initData() {
		Intent intent = getIntent();
		// A missing extra is concatenated as the text "null".
		tv_money.setText("￥" + intent.getStringExtra("money"));
		tv_order_no.setText("订单号：" + orderNo);
		tv_address.setText("目的地：" + intent.getStringExtra("address"));
		tv_time.setText("日期：" + intent.getStringExtra("time"));
		ImageLoader.getInstance().displayImage(
				getIntent().getStringExtra("img"), iv_img);
	}

	// 添加照片
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_pic:
			// The size counts pictures already added, so a fourth picture is refused before the
			// chooser opens.
			if (bitmaps.size() >= 3) {
				MyToast.showToastShort(this, "最多可以上传3张图片");
				return;
			}
			showChoicePic();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择图片
	 */
	private void showChoicePic() {
		// The dialog is created on first use and reused for later taps.
		if (dialog == null) {
			dialog = new BottomChoiceDialog();
		}
		final String[] items = new String[] { "从相册选择", "拍照" };
		dialog.ShowDialog(this, "选择照片来源", items,
				new BottomChoiceDialog.OnBottomViewClickListener() {

					@Override
					public void confirm(String result) {
						// The camera option is matched with endsWith, while the gallery option
						// must equal its label exactly.
						if (result.endsWith(items[1])) {
							// Without an SD card the method returns before the camera starts.
							if (!CommonUtils.isExitsSdcard()) {
								MyToast.showToastShort(PostReleaseActivity.this, 
										"SD卡不存在，不能拍照");
								return;
							}
							Intent getImageByCamera = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 启动摄像
							startActivityForResult(getImageByCamera,
									CHOICE_BY_CAMERA);
						} else if (result.equals("从相册选择")) {
							Intent intent = new Intent();
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
								intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.setType("image/*");
							} else {
								intent = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							}
							// 打开手机本地文件
							startActivityForResult(intent, CHOICE_BY_LOCAL);
						}
					}

					@Override
					public void cancel() {
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Cancelled results are ignored. Any exception in this block is logged and swallowed,
			// so the picture is simply not added.
			if (resultCode == RESULT_OK) {
				if (requestCode == CHOICE_BY_LOCAL) {
					// 相册相关
					Uri uri = data.getData();
					Log.e("uri", uri.toString());
					ContentResolver cr = this.getContentResolver();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 2 decodes at half the width and height, so a 4000x3000
					// photo becomes 2000x1500.
					options.inSampleSize = 2;
					Bitmap bitmap;
					try (InputStream in = cr.openInputStream(uri)) {
						bitmap = BitmapFactory.decodeStream(in, null, options);
					}
					// Size 0 fills img_1, size 1 fills img_2, and anything else fills img_3. The
					// view shows compressBitmap's result, while the list keeps the bitmap as
					// decoded, and that bitmap is what gets uploaded.
					if (bitmaps.size() == 0) {
						img_1.setImageBitmap(BitmapUtils
								.compressBitmap(bitmap));
					} else if (bitmaps.size() == 1) {
						img_2.setImageBitmap(BitmapUtils
								.compressBitmap(bitmap));
					} else {
						img_3.setImageBitmap(BitmapUtils
								.compressBitmap(bitmap));
					}
					bitmaps.add(bitmap);
				}
				/** 使用照相机拍照获取图片 */
				else if (requestCode == CHOICE_BY_CAMERA) {
					// Because no output Uri was passed to ACTION_IMAGE_CAPTURE, the camera returns
					// only the small thumbnail in the "data" extra.
					Bitmap bm = (Bitmap) data.getExtras().get("data");
					File myCaptureFile = new File("sdcard/PPTravel/Cache/"
							+ System.currentTimeMillis() + ".jpg");
					if (bitmaps.size() == 0) {
						img_1.setImageBitmap(BitmapUtils.compressBitmap(bm));
					} else if (bitmaps.size() == 1) {
						img_2.setImageBitmap(BitmapUtils.compressBitmap(bm));
					} else {
						img_3.setImageBitmap(BitmapUtils.compressBitmap(bm));
					}
					// The picture is added before the file write, so if writing the file throws,
					// the picture stays in the list and is still uploaded.
					bitmaps.add(bm);
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
					// The bitmap is written as a JPEG at quality 80 to the timestamp-named file.
					bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
					bos.close();
				}
			}
		} catch (Exception e) {
			Log.e("Exception", e.getMessage(), e);
		}
	}
	
	//提交
	public void commint(View v){
		// The cast truncates the rating, so a rating of 0.5 becomes 0 and is rejected as unrated.
		int rating=(int) rb_release.getRating();
		if(rating==0){
			MyToast.showToastShort(this, "请评分");
			return;
		}
		 String content=et_content.getText().toString();
		 // The length is counted in chars and must be between 10 and 500 inclusive.
		 if(content.length()<10){
			 MyToast.showToastShort(this, "内容最少10个字哦");
			 return;
		 }else if(content.length()>500){
			 MyToast.showToastShort(this, "内容最多500个字哦");
			 return;
		 }
		 // The loading dialog shown here is dismissed in onFilish.
		 showLoadingDialog();
		 Map<String, String> params=new HashMap<>();
		 params.put("uid", UserManager.getInstance().getUid()+"");
		 params.put("tags", UserManager.getInstance().getUserType());
		 params.put("order_id",orderNo+"");
		 params.put("point", rating+"");
		 params.put("content", content);
		 // Images are keyed img[0] to img[n-1] in the order they were added.
		 for (int i = 0; i < bitmaps.size(); i++) {
			params.put("img["+i+"]", Base64Utils.bitmapToBase64(bitmaps.get(i)));
		}
		 // "1" when the checkbox is checked, otherwise "0".
		 params.put("state", cb_comment.isChecked()?"1":"0");
		 OkHttpClientManager.postAsyn(getSelf(), HttpUrl.COMMENT, new OkHttpClientManager.ResultCallback<String>(){
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj=new JSONObject(response);
					// A missing or non-numeric result makes optInt return 0, which is treated as
					// failure.
					if(obj.optInt("result")==1){
						MyAlertDialog.showAlertView(getSelf(), 0, "提示", "评价成功！", "确认", "", new MyAlertDialog.OnAlertViewClickListener() {
							@Override
							public void right() {
								
							}
							
							@Override
							public void left() {
								// Tells the caller the review was posted and closes the screen.
								// right() does nothing.
								setResult(RESULT_OK);
								finish();
							}
						});
					}else{
						MyToast.showToastShort(PostReleaseActivity.this, "上传失败");
					}
					
				} catch (JSONException e) {
					// A response that is not JSON only prints a stack trace and shows no message
					// to the user.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFilish() {
				super.onFilish();
				dismissLoadingDialog();
			}

			@Override
			public void onError(Request request, Exception e) {
				// A failed request shows the network-error toast.
				MyToast.showNetError(getSelf());
			}
		}, params);
	}

}
