/*
 * Robolectric tests of the wallet screens against TestServer. Each test makes a new tourist,
 * credits a balance through the server's toRecharge call and opens MyWalletActivity, then steps
 * through a screen, checking toasts and the balance the server holds. The withdraw test goes from
 * an empty card list through AddBankActivity and back to WithdrawalsActivity, and it hands each
 * activity result over by hand. Top-up goes through PayTask, whose static answerPaid flag decides
 * the payment and is reset after every test.
 */
package com.taldavo.travel.activity;

import static com.taldavo.travel.activity.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.taldavo.travel.R;
import com.taldavo.travel.TestServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** The wallet, its balance and top-up, bank cards and withdrawing. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	/**
	 * answerPaid is static and shared by every test in the JVM, so a test that sets it would make
	 * later top-ups succeed unless it is reset here.
	 */
	@After
	public void unpaid() {
		PayTask.answerPaid = false;
	}

	/**
	 * Phone of the tourist that wallet() makes; the tests read it to ask the server for the
	 * balance.
	 */
	private String phone;

	/** A fresh tourist with the given balance, on the wallet screen. */
	private MyWalletActivity wallet(String balance) throws Exception {
		phone = user("1");
		int uid = login(phone);
		// The balance is credited on the server before the wallet opens, so the screen's first
		// load already shows it.
		TestServer.post("toRecharge", "uid", uid + "", "money", balance, "type", "1");
		MyWalletActivity wallet = open(MyWalletActivity.class, null);
		// The screen shows two decimals after a yuan sign, so "100" appears as "￥100.00"; the wait
		// covers the asynchronous load.
		assertTrue(TestServer.idleUntil(() -> text(wallet, R.id.tv_balance).equals("￥" + balance + ".00")));
		return wallet;
	}

	@Test
	public void withdrawToAnAddedCard() throws Exception {
		MyWalletActivity wallet = wallet("100");
		tap(wallet, R.id.tv_withdrawals);
		WithdrawalsActivity w = open(WithdrawalsActivity.class, started(wallet, WithdrawalsActivity.class));
		assertEquals("可提现余额:100.00", text(w, R.id.tv_balance));
		tap(w, R.id.layout_bank);
		Intent pick = started(w, BankCardListActivity.class);
		ActivityController<BankCardListActivity> cards = Robolectric.buildActivity(BankCardListActivity.class, pick).setup();
		ListView lv = cards.get().findViewById(R.id.lv_bank);
		// Waits for the first load; with no cards the adapter counts only the add-card footer.
		reloaded(lv, null);
		assertEquals("only the footer", 1, lv.getAdapter().getCount());
		rowView(lv, 0).findViewById(R.id.tv_add_bank).performClick();

		AddBankActivity add = open(AddBankActivity.class, started(cards.get(), AddBankActivity.class));
		type(add, R.id.et_name, "张三");
		type(add, R.id.et_card_no, "6222021234");
		type(add, R.id.et_phone, phone);
		tap(add, R.id.btn_sure);
		// Submitting before a bank is chosen is refused.
		toast("请选择银行");
		tap(add, R.id.layout_bank);
		// Item 2 of the bank chooser is the one the next assertion expects, 中国银行.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("中国银行", text(add, R.id.tv_bank));
		tap(add, R.id.btn_sure);
		toast("添加成功");
		waitFinished(add);

		// Pausing and resuming makes the list reload, so the new card appears ahead of the footer
		// and the count becomes 2.
		cards.pause().resume();
		assertTrue(TestServer.idleUntil(() -> lv.getAdapter().getCount() == 2));
		View card = rowView(lv, 0);
		// The row shows the bank and the last four digits of 6222021234.
		assertEquals("中国银行(尾号1234)", text(card, R.id.tv_No));
		lv.performItemClick(card, 0, 0);
		assertTrue(cards.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cards.get()).getResultCode());
		// The card list's result is handed to WithdrawalsActivity under the same request intent,
		// so its onActivityResult can match the request.
		shadowOf(w).receiveResult(pick, Activity.RESULT_OK, shadowOf(cards.get()).getResultIntent());
		assertEquals("中国银行(尾号1234)", text(w, R.id.tv_bank));

		type(w, R.id.et_money, "150");
		tap(w, R.id.btn_sure);
		// Withdrawals are accepted only on Tuesdays, so the rest runs only then; on other days the
		// test only checks that the balance stays at 100.00.
		if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY) {
			toast("请于周二提交提现申请");
			assertEquals("100.00", amount(phone));
			return;
		}
		// 150 is more than the 100 balance and is refused; 30 succeeds and leaves 100 − 30 =
		// 70.00.
		toast("余额不足");
		type(w, R.id.et_money, "30");
		tap(w, R.id.btn_sure);
		toast("申请提现成功");
		waitFinished(w);
		assertEquals("70.00", amount(phone));
	}

	/**
	 * From a zero balance, opens top-up and submits once with no pay method to check the refusal,
	 * then with Alipay; the PayTask answer decides what the caller then sees.
	 */
	private AccountBalanceActivity topUp(String money) throws Exception {
		MyWalletActivity wallet = wallet("0");
		tap(wallet, R.id.layout_account_balance);
		AccountBalanceActivity a = open(AccountBalanceActivity.class, started(wallet, AccountBalanceActivity.class));
		assertEquals("WeChat is not installed", View.GONE, a.findViewById(R.id.radio_wx).getVisibility());
		type(a, R.id.et_money, money);
		tap(a, R.id.btn_sure);
		toast("请选择支付方式");
		a.findViewById(R.id.radio_alipay).performClick();
		tap(a, R.id.btn_sure);
		return a;
	}

	@Test
	public void topUpUnpaidLeavesTheBalance() throws Exception {
		topUp("50");
		toast("支付失败");
		assertEquals("0.00", amount(phone));
	}

	@Test
	public void topUpPaidIsRechargedAndShown() throws Exception {
		// Must be set before topUp, because the submit inside it already calls pay().
		PayTask.answerPaid = true;
		AccountBalanceActivity a = topUp("50");
		toast("充值成功");
		assertEquals("50.00", amount(phone));
		assertTrue(TestServer.idleUntil(() -> text(a, R.id.tv_balance).equals("￥50.00")));
	}

	@Test
	public void couponsOpenEmpty() throws Exception {
		MyWalletActivity wallet = wallet("0");
		tap(wallet, R.id.layout_discount);
		CouponsActivity c = open(CouponsActivity.class, started(wallet, CouponsActivity.class));
		assertEquals(0, ((ListView) c.findViewById(R.id.lv_coupons)).getAdapter().getCount());
	}
}
