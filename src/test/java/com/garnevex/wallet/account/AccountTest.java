/*
 * Robolectric tests of the account screens run against the local walletserver. Each test creates
 * its own users with fresh phone numbers, opens screens by link, route or intent, types and clicks
 * through Screens, and then checks toasts, the UserUtils session and the server's State. Replies
 * come from HTTP threads, so every check that depends on one goes through Screens.await. Checks
 * made right after a click read state that the screen set synchronously. Third-party login is
 * driven by queuing the next auth result and platform info on UMSocialService before the click.
 */
package com.garnevex.wallet.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garnevex.wallet.BuildConfig;
import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.cache.SharedPrefsCache;
import com.garnevex.wallet.module.user.account.AccountLoginActivity;
import com.garnevex.wallet.module.user.account.AccountRegisterActivity;
import com.garnevex.wallet.module.user.account.FindPwActivity;
import com.garnevex.wallet.module.user.account.FindPwResetActivity;
import com.garnevex.wallet.module.user.info.ModifyNickActivity;
import com.garnevex.wallet.module.user.info.ModifyPwActivity;
import com.garnevex.wallet.module.user.info.PersonalActivity;
import com.garnevex.wallet.module.user.info.PersonalInfoActivity;
import com.garnevex.wallet.module.user.info.SettingActivity;
import com.garnevex.wallet.module.user.setting.MsgSettingActivity;
import com.garnevex.wallet.module.web.WebViewActivity;
import com.garnevex.wallet.util.UserUtils;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import walletserver.AccountEndpoints;
import walletserver.Json;
import walletserver.State;
import walletserver.WalletServer;

/** Log in, third-party login and phone binding, register, reset and change the password, the personal centre, profile, settings, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() {
		// Runs before every test; the server keeps its users for the whole JVM, which is why users
		// take fresh numbers from Screens.phone.
		Screens.server();
	}

	/** A new user, logged in, whose nickname the session holds as the login stores it. */
	static State.User logIn(String nickname) {
		State.User user = Screens.logIn(Screens.user(nickname, 30));
		// Screens.logIn leaves the nickname to the screens, so it is set here for tests that read
		// it from the session before any reply has arrived.
		UserUtils.getInstance().setNickname(nickname);
		return user;
	}

	static boolean toastIs(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** What the activity started next, from itself or (a new task) from the application. */
	static Intent started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Checks the activity's own queue first, then the application's, where new-task starts
		// land; each read consumes the intent.
		return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Confirms the latest alert; the home reply's gift bag may open over it, a plain dialog. */
	static void confirmDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog tracks AlertDialogs only, so a plain Dialog opened later does not
		// displace this one; idling the looper runs the confirmed action.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a logout entry and confirms: the session ends. */
	static void logOut(Activity screen, int id) {
		Screens.click(screen, id);
		confirmDialog();
		// Read without await, so the toast must already be showing after confirmDialog's idle.
		assertEquals(string(R.string.api_logout_success), Screens.toast());
		assertFalse(UserUtils.getInstance().isOnline());
	}

	@Test
	public void loggingInWithPhoneAndPasswordOpensTheRedirect() {
		State.User user = Screens.user("小明", 0);
		// Opened as an outside link with a redirect extra, so success should start the redirect
		// instead of the home link.
		Activity login = Screens.follow(new Intent(Intent.ACTION_VIEW, Uri.parse("com.garnevex.wallet://login"))
				.setPackage(BuildConfig.APPLICATION_ID).putExtra("redirect", "com.garnevex.wallet://detail/historyList"));
		assertTrue(login instanceof AccountLoginActivity);
		Screens.type(login, R.id.account_login_form_phone, user.phone);
		// This works because Screens.user registers every user with this password.
		Screens.type(login, R.id.account_login_form_pw, "secret1");
		Screens.click(login, R.id.account_login_btn_login);
		assertTrue(Screens.await(() -> toastIs(string(R.string.api_login_success))));
		assertTrue(login.isFinishing());
		assertTrue(UserUtils.getInstance().isOnline());
		assertEquals(user.token, UserUtils.getInstance().getToken());
		assertEquals("小明", UserUtils.getInstance().getNickname());
		// The redirect extra comes back as the data of the next started intent.
		assertEquals("com.garnevex.wallet://detail/historyList", started(login).getDataString());
	}

	@Test
	public void loginChecksTheFormAndRejectsAWrongPassword() {
		State.User user = Screens.user("", 0);
		Activity login = Screens.view("com.garnevex.wallet://login");
		// Two spaces are treated as an empty name, and the form check refuses them before any
		// request.
		Screens.type(login, R.id.account_login_form_phone, "  ");
		Screens.click(login, R.id.account_login_btn_login);
		assertEquals("请输入用户名", Screens.toast());
		Screens.type(login, R.id.account_login_form_phone, user.phone);
		// A five-character password is refused on the device with no server call; the
		// six-character wrong one reaches the server and is refused there.
		Screens.type(login, R.id.account_login_form_pw, "12345");
		Screens.click(login, R.id.account_login_btn_login);
		assertEquals(string(R.string.form_pw_valid), Screens.toast());
		Screens.type(login, R.id.account_login_form_pw, "secret2");
		Screens.click(login, R.id.account_login_btn_login);
		assertTrue(Screens.await(() -> toastIs(string(R.string.api_not_authorized))));
		assertFalse(login.isFinishing());
		assertFalse(UserUtils.getInstance().isOnline());
	}

	static Bundle weiboAuth(String uid) {
		// Queues what the SDK's next sign-in returns: an auth bundle with uid and access_key, then
		// platform info whose screen_name and avatar URL carry the uid, so each test can recognise
		// its own user.
		Bundle auth = new Bundle();
		auth.putString("uid", uid);
		auth.putString("access_key", "key-" + uid);
		UMSocialService.setNextAuthResult(auth);
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("screen_name", "微博用户" + uid);
		info.put("profile_image_url", "http://localhost/img/wb" + uid + ".png");
		UMSocialService.setNextPlatformInfo(200, info);
		return auth;
	}

	@Test
	public void aLinkedWeiboAccountLogsItsUserIn() {
		State.User user = Screens.user("老王", 0);
		// Links this openId to the user on the server, so the sign-in resolves to an existing
		// account and logs straight in.
		AccountEndpoints.LINKS.add(Json.obj("appId", "7", "openId", "wb-linked", "customerId", user.customerId));
		Activity login = Screens.view("com.garnevex.wallet://login");
		weiboAuth("wb-linked");
		Screens.click(login, R.id.btn_login_wb);
		assertTrue(Screens.await(() -> toastIs(string(R.string.api_login_success))));
		// With no redirect extra, a successful login goes on to the main link.
		assertEquals("com.garnevex.wallet://main", started(login).getDataString());
		assertEquals(user.phone, UserUtils.getInstance().getCellphone());
		assertTrue(UserUtils.getInstance().isOnline());
	}

	@Test
	public void aCancelledSignInStaysOnTheLoginScreen() {
		Activity login = Screens.view("com.garnevex.wallet://login");
		// Nothing is queued with weiboAuth here, and the click ends in the cancel toast with no
		// login.
		Screens.click(login, R.id.btn_login_wb);
		assertTrue(Screens.await(() -> toastIs("授权取消")));
		assertFalse(login.isFinishing());
		assertFalse(UserUtils.getInstance().isOnline());
	}

	@Test
	public void anUnlinkedWeiboAccountBindsAPhoneAndLogsIn() {
		Activity login = Screens.view("com.garnevex.wallet://login");
		weiboAuth("wb-new");
		Screens.click(login, R.id.btn_login_wb);
		// An unknown openId finishes the login screen and starts the binding link instead of
		// logging in.
		assertTrue(Screens.await(() -> login.isFinishing()));
		Intent binding = started(login);
		// The query carries the login type and the platform nickname and avatar URL that weiboAuth
		// queued.
		assertEquals("com.garnevex.wallet://detail/mybinding?loginType=7&screenName=微博用户wb-new"
				+ "&profileImage=http://localhost/img/wb" + "wb-new.png", binding.getDataString());
		Activity bind = Screens.follow(binding);
		assertTrue(Screens.text(bind).contains("绑定手机"));
		// Submitting with no phone is refused on the device before any code is sent.
		Screens.click(bind, R.id.account_register_btn_register);
		assertEquals("请输入手机号", Screens.toast());
		String phone = Screens.phone();
		Screens.type(bind, R.id.account_register_form_phone, phone);
		Screens.click(bind, R.id.account_register_btn_getcode);
		assertTrue(Screens.await(() -> toastIs(string(R.string.api_sms_success))));
		// smsCode reads the code the server generated for this phone, as the user would read it
		// from the SMS.
		Screens.type(bind, R.id.account_register_form_code, AccountEndpoints.smsCode(phone));
		Screens.click(bind, R.id.account_register_btn_register);
		assertTrue(Screens.await(() -> toastIs("登陆成功")));
		State.User user = WalletServer.state().userByPhone(phone);
		// The new user takes its nickname from the platform profile.
		assertEquals("微博用户wb-new", user.nickname);
		assertEquals(phone, UserUtils.getInstance().getCellphone());
		assertTrue(UserUtils.getInstance().isOnline());
		// turned over, the binding screen watches the SMS inbox once, its old self no more
		Screens.rotate(bind);
		assertEquals(1, shadowOf(bind.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).size());
	}

	@Test
	public void registeringWithTheSmsAndImageCodesLogsTheNewUserIn() {
		Activity login = Screens.view("com.garnevex.wallet://login");
		((TitleBarActivity) login).abMenuView.performClick();
		// The title bar's menu view on the login screen leads to registration.
		Activity register = Screens.next(login);
		assertTrue(register instanceof AccountRegisterActivity);
		// The server's captcha is read under the session's customer id as text; the await covers
		// the register screen's image request that may still be in flight.
		String uniqid = "" + UserUtils.getInstance().getCustomerId();
		assertTrue(Screens.await(() -> AccountEndpoints.captcha(uniqid) != null));
		String phone = Screens.phone();
		Screens.type(register, R.id.account_register_form_phone, phone);
		Screens.type(register, R.id.account_register_form_imgcode, AccountEndpoints.captcha(uniqid));
		Screens.click(register, R.id.account_register_btn_getcode);
		assertTrue(Screens.await(() -> toastIs(string(R.string.api_sms_success))));
		Screens.type(register, R.id.account_register_form_code, AccountEndpoints.smsCode(phone));
		Screens.type(register, R.id.account_register_form_pw, "mypass1");
		CheckBox agree = (CheckBox) register.findViewById(R.id.user_agreement_check);
		// With the agreement unticked, registration stops with a toast before any request; the
		// agreement link then opens the bundled page in a WebViewActivity.
		agree.setChecked(false);
		Screens.click(register, R.id.account_register_btn_register);
		assertEquals("只有同意用户协议才能注册哦", Screens.toast());
		Screens.click(register, R.id.user_agreement);
		Intent agreement = started(register);
		assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
		assertEquals("file:///android_asset/www/user_agreement.html", agreement.getStringExtra("url"));
		agree.setChecked(true);
		Screens.click(register, R.id.account_register_btn_register);
		assertTrue(Screens.await(() -> toastIs(string(R.string.api_register_success))));
		assertTrue(register.isFinishing());
		assertEquals("mypass1", WalletServer.state().userByPhone(phone).password);
		assertEquals(phone, UserUtils.getInstance().getCellphone());
		assertTrue(UserUtils.getInstance().isOnline());
	}

	@Test
	public void registrationRejectsAWrongImageCodeAndAKnownPhone() throws Exception {
		State.User known = Screens.user("", 0);
		Activity register = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), AccountRegisterActivity.class));
		String uniqid = "" + UserUtils.getInstance().getCustomerId();
		assertTrue(Screens.await(() -> AccountEndpoints.captcha(uniqid) != null));
		Screens.type(register, R.id.account_register_form_phone, known.phone);
		Screens.type(register, R.id.account_register_form_imgcode, AccountEndpoints.captcha(uniqid));
		// Requests a code for a number the server already has, which the server refuses with the
		// user-exists reply.
		Screens.click(register, R.id.account_register_btn_getcode);
		assertTrue(Screens.await(() -> toastIs(string(R.string.api_user_exist))));
		String phone = Screens.phone();
		Screens.type(register, R.id.account_register_form_phone, phone);
		// another number turns the get-code button back on
		Screens.click(register, R.id.account_register_btn_getcode);
		assertTrue(Screens.await(() -> toastIs(string(R.string.api_sms_success))));
		// A made-up SMS code is typed, but the refusal comes from the image code, which gets an
		// extra leading character so it cannot match.
		Screens.type(register, R.id.account_register_form_code, "123456");
		Screens.type(register, R.id.account_register_form_pw, "mypass1");
		Screens.type(register, R.id.account_register_form_imgcode, "x" + AccountEndpoints.captcha(uniqid));
		Screens.click(register, R.id.account_register_btn_register);
		assertTrue(Screens.await(() -> toastIs("图片验证码不匹配")));
		assertNull(WalletServer.state().userByPhone(phone));
		assertFalse(register.isFinishing());
	}

	@Test
	public void aForgottenPasswordIsResetAndTheNewOneLogsIn() {
		// Added directly on the server with its own password, so the final login shows that the
		// reset took effect.
		State.User user = WalletServer.state().addUser(Screens.phone(), "oldpass1", "", 0);
		Activity login = Screens.view("com.garnevex.wallet://login");
		Screens.click(login, R.id.account_login_btn_forgetpw);
		Activity find = Screens.next(login);
		assertTrue(find instanceof FindPwActivity);
		Screens.type(find, R.id.account_findpw_form_phone, user.phone);
		Screens.click(find, R.id.account_findpw_btn_getcode);
		assertTrue(Screens.await(() -> toastIs(string(R.string.api_sms_success))));
		// Picks whichever of two six-digit codes differs from the real one, so the first submit is
		// always wrong.
		Screens.type(find, R.id.account_findpw_form_code, "000000".equals(AccountEndpoints.smsCode(user.phone)) ? "111111" : "000000");
		Screens.click(find, R.id.account_findpw_btn_submit);
		assertTrue(Screens.await(() -> toastIs("验证码错误，请重新输入")));
		Screens.type(find, R.id.account_findpw_form_code, AccountEndpoints.smsCode(user.phone));
		Screens.click(find, R.id.account_findpw_btn_submit);
		assertTrue(Screens.await(() -> toastIs("手机号码验证成功，请重置密码")));
		Activity reset = Screens.next(find);
		assertTrue(reset instanceof FindPwResetActivity);
		Screens.type(reset, R.id.account_resetpw_form_pw, "newpass1");
		// Mismatched passwords are caught on the device, so the toast is read without waiting.
		Screens.type(reset, R.id.account_resetpw_form_pwagain, "newpass2");
		Screens.click(reset, R.id.account_resetpw_btn_submit);
		assertEquals("两次输入的密码不一致", Screens.toast());
		Screens.type(reset, R.id.account_resetpw_form_pwagain, "newpass1");
		Screens.click(reset, R.id.account_resetpw_btn_submit);
		assertTrue(Screens.await(() -> toastIs("重置密码成功！")));
		// A successful reset starts the login screen, where the new password is then used.
		Activity again = Screens.next(reset);
		Screens.type(again, R.id.account_login_form_phone, user.phone);
		Screens.type(again, R.id.account_login_form_pw, "newpass1");
		Screens.click(again, R.id.account_login_btn_login);
		assertTrue(Screens.await(() -> toastIs(string(R.string.api_login_success))));
	}

	@Test
	public void resettingThePasswordOfAnUnregisteredPhoneSaysSo() {
		String phone = Screens.phone();
		Activity find = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), FindPwActivity.class));
		// Three digits fail the local phone check on submit.
		Screens.type(find, R.id.account_findpw_form_phone, "123");
		Screens.click(find, R.id.account_findpw_btn_submit);
		assertEquals("请输入有效的手机号码", Screens.toast());
		Screens.type(find, R.id.account_findpw_form_phone, phone);
		Screens.click(find, R.id.account_findpw_btn_getcode);
		// Waits on the server's record of the code rather than on a toast, since only its
		// existence is needed.
		assertTrue(Screens.await(() -> AccountEndpoints.smsCode(phone) != null));
		Screens.type(find, R.id.account_findpw_form_code, AccountEndpoints.smsCode(phone));
		Screens.click(find, R.id.account_findpw_btn_submit);
		assertTrue(Screens.await(() -> toastIs("手机号码验证成功，请重置密码")));
		Activity reset = Screens.next(find);
		Screens.type(reset, R.id.account_resetpw_form_pw, "newpass1");
		Screens.type(reset, R.id.account_resetpw_form_pwagain, "newpass1");
		Screens.click(reset, R.id.account_resetpw_btn_submit);
		// Verification passes for a number no user has; it is the reset itself that the server
		// refuses as not registered.
		assertTrue(Screens.await(() -> toastIs(string(R.string.api_not_registered))));
	}

	@Test
	public void theRegisterAndPasswordScreensStopWatchingTheSmsOnceLeft() {
		Uri sms = Uri.parse("content://sms/");
		for (Class<? extends Activity> type : Arrays.asList(AccountRegisterActivity.class, FindPwActivity.class)) {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
			assertEquals(1, shadowOf(screen.get().getContentResolver()).getContentObservers(sms).size());
			screen.pause().stop().destroy();
			assertEquals(0, shadowOf(screen.get().getContentResolver()).getContentObservers(sms).size());
		}
	}

	@Test
	public void thePersonalCentreShowsTheUserAsTheServerHasIt() {
		State.User user = logIn("旧昵称");
		// Changed on the server after the login, so the screen must show the server's nickname,
		// not the session's.
		user.nickname = "新昵称";
		Activity personal = Screens.view("com.garnevex.wallet://personal");
		assertTrue(personal instanceof PersonalActivity);
		assertTrue(Screens.text(personal).contains("个人中心"));
		// The title is there at once, but the nickname only appears after the reply, hence the
		// await.
		assertTrue(Screens.await(() -> Screens.text(personal).contains("新昵称")));
		assertTrue(Screens.text(personal).contains(user.phone));
	}

	@Test
	public void theNicknameAndAvatarAreChangedAndAWeiboAccountLinked() throws Exception {
		State.User user = logIn("小李");
		Activity personal = Screens.view("com.garnevex.wallet://personal");
		Screens.click(personal, R.id.personal_modify);
		Activity info = Screens.next(personal);
		assertTrue(info instanceof PersonalInfoActivity);
		Screens.click(info, R.id.personal_info_nick_layout);
		// Kept, so the result can be delivered back against the same request below.
		Intent nickIntent = shadowOf(info).getNextStartedActivity();
		Activity nick = Screens.follow(nickIntent);
		assertTrue(nick instanceof ModifyNickActivity);
		// The nickname form starts filled from the session.
		assertEquals("小李", Screens.text(nick, R.id.personal_modify_nick_form));
		Screens.type(nick, R.id.personal_modify_nick_form, "  ");
		Screens.click(nick, R.id.personal_modify_nick_submit);
		assertEquals("请输入昵称", Screens.toast());
		Screens.type(nick, R.id.personal_modify_nick_form, "李大");
		Screens.click(nick, R.id.personal_modify_nick_submit);
		assertTrue(nick.isFinishing());
		// Robolectric does not pass a finished activity's result back by itself, so it is handed
		// to the info screen by hand.
		shadowOf(info).receiveResult(nickIntent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
		assertTrue(Screens.await(() -> toastIs("昵称修改成功")));
		assertEquals("李大", user.nickname);
		assertEquals("李大", Screens.text(info, R.id.personal_info_nick));

		// Any bytes serve, since the checks are only that the server's avatar path ends in .png
		// and the session holds the same path.
		File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			out.write(new byte[] {1, 2, 3});
		}
		Screens.click(info, R.id.personal_info_avatar_layout);
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picker's result is delivered by hand as a file Uri pointing at the file just
		// written.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(Screens.await(() -> toastIs("头像修改成功")));
		assertTrue(user.avatar.endsWith(".png"));
		assertEquals(user.avatar, UserUtils.getInstance().getAvatar());

		weiboAuth("wb-bind");
		Screens.click(info, R.id.personal_info_bind_wb);
		assertTrue(Screens.await(() -> toastIs("绑定成功")));
		// The link row must hold this openId together with the logged-in user's customer id.
		assertTrue(AccountEndpoints.LINKS.contains(Json.obj("appId", "7", "openId", "wb-bind", "customerId", user.customerId)));
	}

	@Test
	public void thePasswordIsChangedOnlyWithTheRightOldOne() {
		State.User user = logIn("");
		Activity personal = Screens.view("com.garnevex.wallet://personal");
		Screens.click(personal, R.id.personal_modifypw);
		Activity modify = Screens.next(personal);
		assertTrue(modify instanceof ModifyPwActivity);
		Screens.type(modify, R.id.account_mpw_pw, "12345");
		Screens.click(modify, R.id.account_mpw_submit);
		// A five-character old password is refused on the device before any request.
		assertEquals("请输入6位以上的原密码", Screens.toast());
		Screens.type(modify, R.id.account_mpw_pw, "wrong11");
		Screens.type(modify, R.id.account_mpw_newpw, "newpass1");
		Screens.type(modify, R.id.account_mpw_newpw_again, "newpass1");
		Screens.click(modify, R.id.account_mpw_submit);
		assertTrue(Screens.await(() -> toastIs(string(R.string.api_pw_wrong))));
		// The wrong old password leaves the server's password as it was.
		assertEquals("secret1", user.password);
		Screens.type(modify, R.id.account_mpw_pw, "secret1");
		Screens.click(modify, R.id.account_mpw_submit);
		assertTrue(Screens.await(() -> toastIs(string(R.string.api_pw_modify_success))));
		assertTrue(modify.isFinishing());
		assertEquals("newpass1", user.password);
	}

	@Test
	public void settingsShowTheCacheSizeAndClearTheCache() throws Exception {
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// 3 KB of zeros in the cache directory make the shown size end in KB.
			out.write(new byte[3 * 1024]);
		}
		Activity setting = Screens.view("com.garnevex.wallet://setting");
		assertTrue(setting instanceof SettingActivity);
		TextView size = (TextView) setting.findViewById(R.id.setting_cache_size);
		assertTrue(size.getText().toString(), size.getText().toString().endsWith("KB"));
		Screens.click(setting, R.id.setting_clear_cache);
		confirmDialog();
		assertEquals(string(R.string.api_clear_cache_success), Screens.toast());
		// Once cleared, the label switches to the 0K form and the file is gone.
		assertEquals("0K", size.getText().toString());
		assertFalse(cached.exists());
	}

	@Test
	public void aPushSwitchTurnedOffIsStored() {
		logIn("小周");
		Activity personal = Screens.view("com.garnevex.wallet://personal");
		Screens.click(personal, R.id.personal_setting);
		Activity settings = Screens.next(personal);
		assertTrue(settings instanceof MsgSettingActivity);
		CheckBox order = (CheckBox) settings.findViewById(R.id.msg_setting_order);
		// The order switch starts on; one click stores false under its key while the overall
		// switch key stays true.
		assertTrue(order.isChecked());
		order.performClick();
		assertFalse(SharedPrefsCache.getInstance().getBoolean("SWITCH_MSG_ORDER"));
		assertTrue(SharedPrefsCache.getInstance().getBoolean("SWITCH_MSG_OVERALL"));
	}

	@Test
	public void loggingOutOfThePersonalCentreClearsTheSession() {
		Screens.logIn(Screens.user("小赵", 30));
		Activity personal = Screens.view("com.garnevex.wallet://personal");
		// the nickname comes with the server's reply, which must not land after the logout
		assertTrue(Screens.await(() -> Screens.text(personal).contains("小赵")));
		logOut(personal, R.id.personal_logout);
		// Logout leaves the stored phone as an empty string, not null.
		assertEquals("", UserUtils.getInstance().getCellphone());
		assertTrue(personal.isFinishing());
	}

	@Test
	public void theSideMenuOpensTheProfileAndLogsOut() {
		logIn("小钱");
		Activity home = Screens.view("com.garnevex.wallet://main");
		Screens.click(home, R.id.main_menu_user);
		// The profile screen may be started by the home screen itself or by the application, and
		// started reads whichever queue holds it.
		assertEquals(PersonalInfoActivity.class.getName(), started(home).getComponent().getClassName());
		logOut(home, R.id.main_menu_logout);
	}
}
