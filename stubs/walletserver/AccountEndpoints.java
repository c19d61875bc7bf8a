// Part of the stand-in for the wallet's API server: accounts (login, registration with SMS and image
// codes, password reset and change, profile edits, third-party accounts), answered from the in-memory state.
package walletserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Users are {@link State#users}. A request's token names its caller (a guest until it registers or logs
 * in); a reply that carries "user" hands the app that user's token, which the app then sends. Codes
 * "sent" by SMS, the image codes drawn for user/vimg, the reset tokens and the third-party links are
 * kept here. The app's UserApi puts a second slash before user/oAuth*, user/bindOauth, user/unBindOauth
 * and app/getUserinfo; WalletServer drops it.
 */
public final class AccountEndpoints {

	/** The last SMS code sent to each phone (registration, binding and password reset alike). */
	private static final Map<String, String> SMS_CODES = new HashMap<String, String>();
	/** The last image code drawn for each uniqid (the customerId the app sends). */
	private static final Map<String, String> CAPTCHAS = new HashMap<String, String>();
	/** verifyToken → phone, from user/verifySubmit, used once by user/editPassword. */
	private static final Map<String, String> RESET_TOKENS = new HashMap<String, String>();
	/** Third-party accounts linked to users: appId (3 WeChat, 7 Weibo), openId, customerId. */
	public static final List<Map<String, Object>> LINKS = new ArrayList<Map<String, Object>>();
	/** token → {appId, openId} of the last unlinked user/oAuthLogin, which user/oAuthReg links. */
	private static final Map<String, String[]> PENDING_LOGINS = new HashMap<String, String[]>();

	private static final Random RANDOM = new Random();
	private static int avatarCount;

	private AccountEndpoints() {
	}

	static void register() {
		WalletServer.on("user/login", AccountEndpoints::login);
		WalletServer.on("user/vimg", AccountEndpoints::vimg);
		WalletServer.on("user/registerVerifyRequest", AccountEndpoints::registerVerifyRequest);
		WalletServer.on("user/register", AccountEndpoints::register);
		WalletServer.on("user/verifyRequest", AccountEndpoints::verifyRequest);
		WalletServer.on("user/verifySubmit", AccountEndpoints::verifySubmit);
		WalletServer.on("user/editPassword", AccountEndpoints::editPassword);
		WalletServer.on("user/edit", AccountEndpoints::edit);
		WalletServer.on("user/editAvatar", AccountEndpoints::editAvatar);
		WalletServer.on("user/info", AccountEndpoints::info);
		WalletServer.on("app/getUserinfo", AccountEndpoints::info);
		WalletServer.on("user/oAuthLogin", AccountEndpoints::oAuthLogin);
		WalletServer.on("user/oAuthReg", AccountEndpoints::oAuthReg);
		WalletServer.on("user/bindOauth", AccountEndpoints::bindOauth);
		WalletServer.on("user/unBindOauth", AccountEndpoints::unBindOauth);
	}

	/** The code last sent by SMS to this phone, or null (what the user reads on the phone). */
	public static synchronized String smsCode(String phone) {
		return SMS_CODES.get(phone);
	}

	/** The code last drawn on the image for this customerId, or null (what the user reads on the image). */
	public static synchronized String captcha(String customerId) {
		return CAPTCHAS.get(customerId);
	}

	private static synchronized String sendSms(String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		SMS_CODES.put(phone, code);
		return code;
	}

	private static synchronized boolean smsMatches(String phone, String code) {
		return !code.isEmpty() && code.equals(SMS_CODES.get(phone));
	}

	/** AccountApi.login: the registered phone and its password; 401 otherwise. */
	private static Map<String, Object> login(Call call) {
		State.User user = WalletServer.state().userByPhone(call.param("customer"));
		if (user == null || !user.password.equals(call.param("password"))) {
			return WalletServer.fail(401, "用户名或密码错误");
		}
		return WalletServer.okWithUser(null, user);
	}

	/** The register screen's image code for a customerId, drawn afresh on each load (a PNG). */
	private static Map<String, Object> vimg(Call call) throws Exception {
		String code = String.format("%04d", RANDOM.nextInt(10000));
		synchronized (AccountEndpoints.class) {
			CAPTCHAS.put(call.param("customerId"), code);
		}
		System.setProperty("java.awt.headless", "true");
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xEEEEEE));
		g.fillRect(0, 0, 100, 40);
		g.setColor(new Color(0x333333));
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
		g.drawString(code, 18, 30);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return Json.obj(WalletServer.PNG_REPLY, png.toByteArray());
	}

	/** AccountApi.requestVerifyCode (registration and phone binding): 409 for a registered phone. */
	private static Map<String, Object> registerVerifyRequest(Call call) {
		String phone = call.param("customer");
		if (phone.isEmpty()) {
			return WalletServer.fail(400, "请输入手机号");
		}
		if (WalletServer.state().userByPhone(phone) != null) {
			return WalletServer.fail(409, "该手机号已注册");
		}
		sendSms(phone);
		return WalletServer.ok(null);
	}

	/**
	 * AccountApi.registerAccount: the image code first (501), then the phone (409) and the SMS code
	 * (405). The calling guest becomes the registered user, keeping its customerId, coins and token.
	 */
	private static Map<String, Object> register(Call call) {
		String phone = call.param("customer");
		String captcha;
		synchronized (AccountEndpoints.class) {
			captcha = CAPTCHAS.get(call.param("uniqid"));
		}
		if (captcha == null || !captcha.equalsIgnoreCase(call.param("imgCode"))) {
			return WalletServer.fail(501, "图片验证码不匹配");
		}
		State state = WalletServer.state();
		if (state.userByPhone(phone) != null) {
			return WalletServer.fail(409, "该用户已存在");
		}
		if (!smsMatches(phone, call.param("code"))) {
			return WalletServer.fail(405, "验证码错误");
		}
		if (!call.param("password").equals(call.param("passwordCheck"))) {
			return WalletServer.fail(400, "两次输入的密码不一致");
		}
		synchronized (AccountEndpoints.class) {
			CAPTCHAS.remove(call.param("uniqid"));
			SMS_CODES.remove(phone);
		}
		State.User user;
		if (call.user.isGuest() && call.user.customerId != 0) {
			user = call.user;
			user.phone = phone;
			user.password = call.param("password");
		} else {
			user = state.addUser(phone, call.param("password"), "", 0);
		}
		return WalletServer.okWithUser(null, user);
	}

	/** AccountApi.requestResetCode: a code goes to any phone; whether it is registered shows later. */
	private static Map<String, Object> verifyRequest(Call call) {
		String phone = call.param("customer");
		if (phone.isEmpty()) {
			return WalletServer.fail(400, "请输入手机号");
		}
		sendSms(phone);
		return WalletServer.ok(null);
	}

	/** AccountApi.verifyResetCode: the right code gives a verifyToken for user/editPassword. */
	private static Map<String, Object> verifySubmit(Call call) {
		String phone = call.param("customer");
		if (!smsMatches(phone, call.param("code"))) {
			return WalletServer.fail(405, "验证码错误");
		}
		String token = "verify-" + Long.toHexString(RANDOM.nextLong());
		synchronized (AccountEndpoints.class) {
			SMS_CODES.remove(phone);
			RESET_TOKENS.put(token, phone);
		}
		return WalletServer.ok(Json.obj("verifyToken", token));
	}

	/**
	 * AccountApi.resetPassword (verifyToken: 404 when its phone is not registered) and
	 * AccountApi.modifyPassword (the caller's oldPassword: 405 when wrong).
	 */
	private static Map<String, Object> editPassword(Call call) {
		String password = call.param("password");
		if (password.isEmpty() || !password.equals(call.param("passwordCheck"))) {
			return WalletServer.fail(400, "两次输入的密码不一致");
		}
		State.User user;
		if (call.params.containsKey("verifyToken")) {
			String phone;
			synchronized (AccountEndpoints.class) {
				phone = RESET_TOKENS.remove(call.param("verifyToken"));
			}
			if (phone == null) {
				return WalletServer.fail(403, "验证已失效，请重新获取验证码");
			}
			user = WalletServer.state().userByPhone(phone);
			if (user == null) {
				return WalletServer.fail(404, "该手机号尚未注册");
			}
		} else {
			user = call.user;
			if (user.isGuest()) {
				return WalletServer.fail(401, "请先登录");
			}
			if (!user.password.equals(call.param("oldPassword"))) {
				return WalletServer.fail(405, "原密码错误");
			}
		}
		user.password = password;
		return WalletServer.ok(null);
	}

	/** AccountApi.modifyNickname. */
	private static Map<String, Object> edit(Call call) {
		if (call.user.isGuest()) {
			return WalletServer.fail(401, "请先登录");
		}
		call.user.nickname = call.param("nickname");
		return WalletServer.okWithUser(null, call.user);
	}

	/** AccountApi.modifyAvatar (multipart "avatar"): the user gets a new avatar address. */
	private static Map<String, Object> editAvatar(Call call) {
		if (call.user.isGuest()) {
			return WalletServer.fail(401, "请先登录");
		}
		if (!call.files.containsKey("avatar")) {
			return WalletServer.fail(400, "请选择头像");
		}
		synchronized (AccountEndpoints.class) {
			avatarCount++;
			call.user.avatar = WalletServer.start() + "/img/avatar_" + call.user.customerId + "_" + avatarCount + ".png";
		}
		return WalletServer.okWithUser(null, call.user);
	}

	/** AccountApi.loadUserInfo (user/info) and app/getUserinfo: the caller as the server has it. */
	private static Map<String, Object> info(Call call) {
		if (call.token.isEmpty()) {
			return WalletServer.fail(401, "请先登录");
		}
		return WalletServer.okWithUser(null, call.user);
	}

	private static synchronized State.User linkedUser(String appId, String openId) {
		for (Map<String, Object> link : LINKS) {
			if (link.get("appId").equals(appId) && link.get("openId").equals(openId)) {
				return WalletServer.state().userById((Integer) link.get("customerId"));
			}
		}
		return null;
	}

	private static synchronized void link(String appId, String openId, State.User user) {
		for (int i = LINKS.size() - 1; i >= 0; i--) {
			Map<String, Object> link = LINKS.get(i);
			if (link.get("appId").equals(appId)
					&& (link.get("openId").equals(openId) || link.get("customerId").equals(user.customerId))) {
				LINKS.remove(i);
			}
		}
		LINKS.add(Json.obj("appId", appId, "openId", openId, "customerId", user.customerId));
	}

	/**
	 * AccountApi.loginByPlatform: a linked platform account logs its user in; an unlinked one gets no
	 * user and is remembered for the caller's user/oAuthReg.
	 */
	private static Map<String, Object> oAuthLogin(Call call) {
		String appId = call.param("appId");
		String openId = call.param("openId");
		if (openId.isEmpty() || call.param("accessToken").isEmpty()) {
			return WalletServer.fail(400, "授权失败");
		}
		State.User user = linkedUser(appId, openId);
		if (user != null) {
			return WalletServer.okWithUser(null, user);
		}
		synchronized (AccountEndpoints.class) {
			PENDING_LOGINS.put(call.token, new String[] {appId, openId});
		}
		return WalletServer.ok(null);
	}

	/**
	 * AccountApi.bindPhone: with the SMS code of the phone, the platform account of the caller's last
	 * user/oAuthLogin is linked to that phone's user, a new one (nickname and avatar from the platform)
	 * when the phone is not registered, and that user is logged in.
	 */
	private static Map<String, Object> oAuthReg(Call call) {
		String appId = call.param("appId");
		String phone = call.param("customer");
		String[] pending;
		synchronized (AccountEndpoints.class) {
			pending = PENDING_LOGINS.get(call.token);
		}
		if (pending == null || !pending[0].equals(appId)) {
			return WalletServer.fail(403, "请先授权登录");
		}
		if (!smsMatches(phone, call.param("code"))) {
			return WalletServer.fail(405, "验证码错误");
		}
		State state = WalletServer.state();
		State.User user = state.userByPhone(phone);
		if (user == null) {
			user = state.addUser(phone, "", call.param("nickname"), 0);
			user.avatar = call.param("avatar");
		}
		synchronized (AccountEndpoints.class) {
			PENDING_LOGINS.remove(call.token);
			SMS_CODES.remove(phone);
		}
		link(appId, pending[1], user);
		return WalletServer.okWithUser(null, user);
	}

	/** AccountApi.bindAccount: links a platform account to the logged-in caller. */
	private static Map<String, Object> bindOauth(Call call) {
		if (call.user.isGuest()) {
			return WalletServer.fail(401, "请先登录");
		}
		if (call.param("openId").isEmpty()) {
			return WalletServer.fail(400, "授权失败");
		}
		link(call.param("appId"), call.param("openId"), call.user);
		return WalletServer.ok(null);
	}

	/** UserApi.unbindOauth: the caller's link to that platform is dropped. */
	private static synchronized Map<String, Object> unBindOauth(Call call) {
		if (call.user.isGuest()) {
			return WalletServer.fail(401, "请先登录");
		}
		for (int i = LINKS.size() - 1; i >= 0; i--) {
			Map<String, Object> link = LINKS.get(i);
			if (link.get("appId").equals(call.param("appId")) && link.get("customerId").equals(call.user.customerId)) {
				LINKS.remove(i);
			}
		}
		return WalletServer.ok(null);
	}
}
