/*
 * Exercises registration starting from the login screen. register() walks the choice screen, the
 * phone-code step and the password match for either user type, and the tests check what follows. A
 * tourist is simply registered and can log in. A guide is sent on to GuideRegisterActivity and is
 * routed back there on every login until the guide form, with its level and four photos, has been
 * sent. Server calls confirm that a taken phone is refused and that registration needs the sent
 * code. TextActivity's two ways of getting its text are covered too.
 */
package com.taldavo.travel.activity;

import static com.taldavo.travel.activity.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.taldavo.travel.R;
import com.taldavo.travel.TestServer;
import com.taldavo.travel.activity.guide.GuideRegisterActivity;
import com.taldavo.travel.utils.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Registering as a tourist or a guide, the guide form, the texts shown on the way. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	static {
		// A static initialiser starts the server before any test of the class.
		TestServer.start();
	}

	/** From the login screen through the choice screen to a filled-in RegisterActivity, registered. */
	private static RegisterActivity register(int choice, String phone) throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		tap(login, R.id.tv_right);
		RegisterMainActivity main = open(RegisterMainActivity.class, started(login, RegisterMainActivity.class));
		// choice is the id of the tourist or the guide button, and the started intent's "type"
		// must be 1 or 2 to match.
		tap(main, choice);
		Intent intent = started(main, RegisterActivity.class);
		assertEquals(choice == R.id.btn_tourist ? 1 : 2, intent.getIntExtra("type", 0));
		RegisterActivity reg = open(RegisterActivity.class, intent);
		type(reg, R.id.et_phone, phone);
		tap(reg, R.id.tv_get_code);
		type(reg, R.id.et_code, code(reg));
		type(reg, R.id.et_password, "1234");
		// While the two passwords differ, the register button stays disabled. Matching them
		// enables it.
		type(reg, R.id.et_password_agin, "1243");
		assertFalse(reg.findViewById(R.id.btn_register).isEnabled());
		type(reg, R.id.et_password_agin, "1234");
		assertTrue(reg.findViewById(R.id.btn_register).isEnabled());
		tap(reg, R.id.btn_register);
		toast("注册成功");
		waitFinished(reg);
		// A successful registration finishes both this screen and the choice screen behind it.
		assertTrue(main.isFinishing());
		return reg;
	}

	@Test
	public void touristRegistersEndToEnd() throws Exception {
		String phone = TestServer.newPhone();
		RegisterActivity reg = register(R.id.btn_tourist, phone);
		// A tourist is sent to no further screen, and the server logs the phone in with tag 1.
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertEquals(1, call("login", "phone", phone, "password", "1234").getInt("tag"));

		// the agreement link shows the service terms (HELP type 2)
		tap(reg, R.id.tv_hint);
		TextActivity terms = open(TextActivity.class, started(reg, TextActivity.class));
		// The expected text is fetched from the same HELP type, so this check holds whatever text
		// the server stores.
		String expected = call("help", "type", "2").getJSONObject("data").getString("help");
		assertTrue(TestServer.idleUntil(() -> text(terms, R.id.tv_text).equals(expected)));
		assertEquals("服务协议", text(terms, R.id.tv_title));

		// the phone is taken now: no code is sent
		RegisterActivity again = open(RegisterActivity.class, new Intent().putExtra("type", 1));
		type(again, R.id.et_phone, phone);
		tap(again, R.id.tv_get_code);
		toast("账号已存在");
		// The taken phone is refused before any code is stored.
		assertNull(org.robolectric.util.ReflectionHelpers.getField(again, "code"));

		// the server registers a phone only with the code it sent there
		String other = TestServer.newPhone();
		// Neither a missing code nor "1234" is the code sent to this phone, so both add calls are
		// refused.
		TestServer.post("register", "phone", other, "code", "4321");
		assertEquals("error", call("add", "phone", other, "password", "1234", "tags", "1").getString("return"));
		assertEquals("error", call("add", "phone", other, "password", "1234", "tags", "1", "code", "1234").getString("return"));
	}

	@Test
	public void textScreenShowsGivenTextOrFetchesPointsRules() throws Exception {
		TextActivity given = open(TextActivity.class, new Intent().putExtra("title", "帮助").putExtra("text", "先下单再付款"));
		assertEquals("先下单再付款", text(given, R.id.tv_text));
		// IntegralActivity hands over only a title: the points rules (HELP type 5)
		TextActivity rules = open(TextActivity.class, new Intent().putExtra("title", "积分规则"));
		String expected = call("help", "type", "5").getJSONObject("data").getString("help");
		assertTrue(TestServer.idleUntil(() -> text(rules, R.id.tv_text).equals(expected)));
	}

	@Test
	public void guideRegistersSendsFormAndIsLetIn() throws Exception {
		String phone = TestServer.newPhone();
		RegisterActivity reg = register(R.id.btn_guide, phone);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.layout_guide).getVisibility());
		// A guide sees a visible guide section with a non-empty guide number, and the screen opens
		// the guide form.
		assertFalse(text(reg, R.id.tv_guide_number).isEmpty());
		started(reg, GuideRegisterActivity.class);

		// until the form is sent, logging in leads to the form (result 3)
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.et_account, phone);
		type(login, R.id.et_password, "1234");
		tap(login, R.id.btn_login);
		started(login, GuideRegisterActivity.class);
		// The account is kept in UserManager even though login leads to the form.
		assertEquals(phone, UserManager.getInstance().getAccount());

		GuideRegisterActivity form = open(GuideRegisterActivity.class, null);
		type(form, R.id.et_name, "张导");
		type(form, R.id.et_id_card, "D-4401");
		type(form, R.id.et_card_no, "C-7788");
		tap(form, R.id.tv_save);
		// Saving checks the fields in order: the level first, then the photos.
		toast("请选择导游等级");
		tap(form, R.id.tv_level);
		// Item 1 of the level dialog is 中级.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("中级", text(form, R.id.tv_level));
		tap(form, R.id.tv_save);
		toast("请上传手持导游证照片");

		// Photo picking needs mounted external storage, so that state is set before the loop.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int[] photos = { R.id.photo_1, R.id.tv_photo2, R.id.photo_3, R.id.tv_photo4 };
		for (int i = 0; i < photos.length; i++) {
			tap(form, photos[i]);
			// Even slots pick the camera, which is dialog item 1 and returns a 1200x900 bitmap in
			// "data". Odd slots pick the album, which is item 0 and returns a content Uri backed
			// by a 1600x1200 PNG.
			boolean camera = i % 2 == 0;
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 1 : 0);
			Intent asked = shadowOf(form).getNextStartedActivity();
			Intent data = new Intent();
			if (camera) {
				data.putExtra("data", Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888));
			} else {
				Uri uri = Uri.parse("content://media/external/images/media/" + i);
				shadowOf(form.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
				data.setData(uri);
			}
			// The result is delivered against the intent the form actually started, just as the
			// platform would deliver it.
			shadowOf(form).receiveResult(asked, Activity.RESULT_OK, data);
		}
		// the preview shows the compressed copy
		Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.photo_1)).getDrawable()).getBitmap();
		// Photo 1 came from the 1200x900 camera bitmap, so its preview must be scaled down to at
		// most 480 on each side.
		assertTrue(shown.getWidth() <= 480 && shown.getHeight() <= 480);
		assertTrue(((ImageView) form.findViewById(R.id.photo_4)).getDrawable() != null);

		tap(form, R.id.tv_save);
		// Once the send succeeds, the form shows a back button and hides its personal-info
		// section.
		assertTrue(TestServer.idleUntil(() -> form.findViewById(R.id.tv_back) != null));
		assertEquals(View.GONE, form.findViewById(R.id.layout_register_personalinf).getVisibility());
		tap(form, R.id.tv_back);
		waitFinished(form);

		// the guide is let in now
		login = open(LoginActivity.class, null);
		type(login, R.id.et_account, phone);
		type(login, R.id.et_password, "1234");
		tap(login, R.id.btn_login);
		started(login, MainActivity.class);
		// With the form sent, login opens MainActivity, and UserManager holds type 2 with the
		// name, id card and level entered above.
		assertEquals(2, UserManager.getInstance().getType());
		assertEquals("张导", UserManager.getInstance().getUserName());
		assertEquals("D-4401", UserManager.getInstance().getConduct_id());
		assertEquals("中级", UserManager.getInstance().getGuideLevel());
	}

	/** An album photo as a real PNG file's bytes. */
	private static byte[] png() throws Exception {
		// ImageIO writes genuine 1600x1200 PNG bytes, so the form decodes a real image from the
		// album Uri.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
