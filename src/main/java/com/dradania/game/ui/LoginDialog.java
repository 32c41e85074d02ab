/*
 * Shows a full-screen login dialog with three ways in: account name and password, guest login by
 * device id, and Facebook login. Each path builds a request map with gameId, signs it with
 * UgameKey through MD5Tools.getMd5Sign, adds the result as paramSign and posts it with
 * HttpRequestUtil. A reply whose Status is "1" carries Sdkuid. That uid is passed to
 * mloginListener, stored through saveClientUserId and sent to the registration and login track
 * events, and then the dialog is dismissed. Any other reply shows its msg in a toast and leaves
 * the dialog open. The Facebook path first trades the access token for token_for_business at the
 * Graph API, then sends that token to the game server through parseVertifyJson.
 */
package com.dradania.game.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dradania.game.MGameSdk;
import com.dradania.game.listener.LoginListener;
import com.dradania.game.utiltools.ButtonClickTools;
import com.dradania.game.utiltools.HttpRequestUtil;
import com.dradania.game.utiltools.HttpcallBack;
import com.dradania.game.utiltools.LanucherEventTools;
import com.dradania.game.utiltools.LoadViewActivty;
import com.dradania.game.utiltools.LogTools;
import com.dradania.game.utiltools.MD5Tools;
import com.dradania.game.utiltools.MgameUtil;
import com.dradania.game.utiltools.ToastTools;
import com.dradania.usdklib.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog {

	// UI对象
	public Button fbButton;
	public Button VistorBtn;
	public Button btn_login;
	public EditText mj_tt_login_pw;
	public EditText edt_general_name;
	public Button btn_log_user_service;

	// 记录用户协议
	public CheckBox checkBox;

	// 全局对象
	public String Ugameid;
	/**
	 * Client secret read once in the constructor; it is the key for every paramSign this dialog
	 * computes.
	 */
	public String UgameKey;
	public Activity mActivity;
	/**
	 * Receives the Sdkuid on every successful path: account, guest and Facebook.
	 */
	public LoginListener mloginListener;

	//toast
	public ToastTools toastTools;

	/**
	 * Closed only after a successful login; failures leave it showing so the user can try again.
	 */
	public Dialog mDialog;
	/**
	 * 执行登录逻辑的Dialog
	 * 
	 * @param activity
	 * @param loginListener
	 */
	public LoginDialog(Activity activity,LoginListener loginListener) {
		// Constructing the object is enough to open the UI, because initUI ends by calling
		// mDialog.show().
		this.mActivity = activity;
		mloginListener = loginListener;
		toastTools = new ToastTools();
		this.Ugameid = MgameUtil.getInstance().GAME_ID;
		this.UgameKey = MgameUtil.getInstance().CLIENT_SECRET;
		initUI();

	}

	/**
	 * 初始化登录界面
	 */
	public void initUI() {

		mDialog = new Dialog(mActivity, R.style.Dialog_Fullscreen);
		// The animation is set on the window attributes before show(), so it already applies when
		// the dialog first appears.
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim; // 添加动画
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.sl_tt_login);
		fbButton = mDialog.findViewById(R.id.btn_fb_login);
		VistorBtn = mDialog.findViewById(R.id.btn_vistor_login);
		edt_general_name = mDialog.findViewById(R.id.edt_general_name);
		mj_tt_login_pw = mDialog.findViewById(R.id.edt_psw);
		btn_log_user_service = mDialog.findViewById(R.id.btn_log_user_service);
		// Must run after the two EditText lookups above, because it writes saved values into them.
		initUserInfo();
		btn_login =  mDialog.findViewById(R.id.btn_login);
		checkBox =  mDialog.findViewById(R.id.reg_service);

		btn_log_user_service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getPricay();
			}
		});

		fbButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// A second tap that ButtonClickTools.isFastDoubleClick reports as too fast is
				// dropped, so only one login request starts.
				if(ButtonClickTools.isFastDoubleClick()) return;
				fbLogin();
			}
		});
		// 游客登录
		VistorBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(ButtonClickTools.isFastDoubleClick()) return;
				vistorLogin();
			}
		});
		// 注册用户登录
		btn_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(ButtonClickTools.isFastDoubleClick()) return;
				// Only the account login checks the agreement box; the guest and Facebook buttons
				// go ahead without it.
				if (!checkBox.isChecked()) {
					toastTools.toast(mActivity, "請同意用戶協議");
					return;
				}
				loginRes();
			}
		});
		mDialog.show();
	}

	//获取用户协议
	public void getPricay(){
		Map<String,String> reqMap = new HashMap<>();
		reqMap.put("gameId",MgameUtil.getInstance().GAME_ID);
		// Asks the server for the agreement page for this gameId and opens the returned address in
		// LoadViewActivty. Errors are ignored, so the tap does nothing visible.
		HttpRequestUtil.post(MgameUtil.getInstance().PRICAVY, reqMap, new HttpcallBack() {
			@Override
			public void onResponse(String result, int modleType) {
				LogTools.k(result);
				// A null reply ends here without a message.
				if (result == null) return;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String cont = jsonObject.getString("url");
					// The "url" field arrives encoded and is turned into the real address by
					// MgameUtil.dec before it goes into the "loadUrl" extra.
					String url = MgameUtil.getInstance().dec(cont);
					Intent intent = new Intent(mActivity,LoadViewActivty.class);
					intent.putExtra("loadUrl",url);
					mActivity.startActivity(intent);

				} catch (JSONException e) {
					LogTools.k("prrvacy" +e.getMessage());
				}
			}
			@Override
			public void onError(Call call, Exception e, int modleType) {

			}
		});

	}

	public void initUserInfo(){
		SharedPreferences sharedPreferences = mActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
		String userName = sharedPreferences.getString("userName", "");
		String userPwd = sharedPreferences.getString("userPwd", "");
		// Only prefills values that meet the minimum lengths loginRes enforces: 4 for the name and
		// 6 for the password. No upper bound is checked here.
		if (userName.length() >= 4) {
			edt_general_name.setText(userName);
		}
		if (userPwd.length() >=6) {
			mj_tt_login_pw.setText(userPwd);
		}
	}

	public void saveUserInfo(String name,String pwd){
		SharedPreferences sharedPreferences = mActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userName", name);
		// The password is always removed and never written, so after a successful account login
		// the password field starts empty on the next open.
		editor.remove("userPwd");
		// commit writes synchronously, so the stored name is on disk before the dialog closes.
		editor.commit();
	}

	/**
	 * 注册用户的登录实现
	 */
	public void loginRes() {
		Map<String, String> map = new HashMap<>();
		map.put("gameId", Ugameid);

		// 从输入框拿到用户输入的名称和密码：
		final String userName = edt_general_name.getText().toString().trim();
		final String pwd = mj_tt_login_pw.getText().toString().trim();

		// Lengths are counted after trim: "  abc " becomes "abc" with length 3, which fails and
		// shows the username tip; a 17-character name fails too.
		if (userName.length() < 4 || userName.length() > 16) {
			ToastTools tools = new ToastTools();
			String str = MgameUtil.getInstance().getStringResource(R.string.user_input_username_tips);
			tools.toast(mActivity, str);
			return;
		}
		if (pwd.length() < 6 || pwd.length() > 16) {
			ToastTools tools = new ToastTools();
			String str = MgameUtil.getInstance().getStringResource(R.string.user_input_pwd_tips);
			tools.toast(mActivity, str);
			return;
		}

		// The password is sent through MgameUtil.aes, never as plain text, and the signature is
		// computed over that result.
		String psw = MgameUtil.getInstance().aes(pwd);

		map.put("userName", userName);
		map.put("pwd", psw);
		// The sign covers gameId, userName and pwd; paramSign is put only after it is computed, so
		// it is not part of the signed data.
		String md5Sign = MD5Tools.getMd5Sign(map, UgameKey);
		map.put("paramSign", md5Sign);

		HttpRequestUtil.post(MgameUtil.getInstance().LOGINURL, map, new HttpcallBack() {
			@Override
			public void onResponse(String result, int modleType) {
				LogTools.d("result===" + result);
				// A null reply ends silently; the dialog stays open and no toast appears.
				if (result == null) return;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String Status = jsonObject.getString("Status");
					// Status is compared as the string "1". A missing Status, Sdkuid or msg throws
					// JSONException, and the catch below shows its message.
					if (Status.equals("1")) {
						String useruid = jsonObject.getString("Sdkuid");
						mloginListener.Success(useruid);
						MgameUtil.getInstance().saveClientUserId(useruid);
						LanucherEventTools.getInstance().registrationTrack(mActivity,useruid,"");
						LanucherEventTools.getInstance().loginTrack(mActivity,useruid,"");
						// Runs only on success, so a failed attempt never replaces the stored user
						// name.
						saveUserInfo(userName,pwd);
						mDialog.dismiss();
					} else {
						String msg = jsonObject.getString("msg");
						toastTools.toast(mActivity, msg);
					}
				} catch (JSONException e) {
					toastTools.toast(mActivity, e.getMessage());
				}
			}

			@Override
			public void onError(Call call, Exception e, int modleType) {
				toastTools.toast(mActivity, e.getMessage());
			}
		});

	}

	/**
	 * 第三方登录返回结果统一在这里处理
	 */
	private void parseVertifyJson(String result){
		// Handles the Graph API reply from both Facebook paths and turns its token_for_business
		// into a signed request to FACEBOOK_BINDING_VERIFY.
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("gameId", Ugameid);

		//获取确认的信息 token_for_business
		String tokenForBusiness;
		try {
			JSONObject  jsonObject = new JSONObject(result);
			// If the reply has no token_for_business, for example a Graph error object, getString
			// throws and the outer catch shows a toast without sending any request.
			tokenForBusiness = jsonObject.getString("token_for_business");
			hashMap.put("token", tokenForBusiness);
			// The sign covers only gameId and token, the same put-then-sign-then-add order as the
			// other requests.
			String sign = MD5Tools.getMd5Sign(hashMap, UgameKey);
			hashMap.put("paramSign", sign);
			HttpRequestUtil.post(MgameUtil.getInstance().FACEBOOK_BINDING_VERIFY, hashMap, new HttpcallBack() {
				@Override
				public void onResponse(String result, int modleType) {
					LogTools.i("关联Facebook返回结果： " + result);
					if (result == null) return;
					try {
						JSONObject jsonObject = new JSONObject(result);
						String Status = jsonObject.getString("Status");
						if (Status.equals("1")) {
							String useruid = jsonObject.getString("Sdkuid");
							MgameUtil.getInstance().saveClientUserId(useruid);
							mloginListener.Success(useruid);
							LanucherEventTools.getInstance().registrationTrack(mActivity,useruid,"");
							LanucherEventTools.getInstance().loginTrack(mActivity,useruid,"");
							mDialog.dismiss();
						} else {
							String msg = jsonObject.getString("msg");
							toastTools.toast(mActivity, msg);
						}
					} catch (JSONException e) {
						// In this path a malformed server reply is only printed, with no toast,
						// unlike the account and guest paths.
						e.printStackTrace();
					}

				}

				@Override
				public void onError(Call call, Exception e, int modleType) {
					toastTools.toast(mActivity, e.getMessage());
				}
			});


		} catch (JSONException e) {
			toastTools.toast(mActivity, e.getMessage());
		}
	}


	/**
	 * 获取token里的真实信息，确定当前登录的用户身份
	 */
	public void loginForFacebook() {
		// Called from the Facebook login callback once the SDK has set a new current AccessToken;
		// the token is sent to the Graph API to get token_for_business.
		String accessToke = AccessToken.getCurrentAccessToken().getToken();
		// The token sits in the query string, so the log line masks it by replacing it with "***"
		// before printing.
		String facebookUrl = String.format("https://graph.facebook.com/me?fields=token_for_business&access_token=%s", accessToke);
		LogTools.d("LOin-loin4fb-facebookUrl" + facebookUrl.replace(accessToke, "***"));
		HttpRequestUtil.get(facebookUrl, new HttpcallBack() {
			@Override
			public void onResponse(String result, int modleType) {
				LogTools.k("LogDialog->loginfb,返回=" + result);
				parseVertifyJson(result);
			}

			@Override
			public void onError(Call call, Exception e, int modleType) {
				toastTools.toast(mActivity, e.getMessage());
			}
		});
	}

	/**
	 * 登录 facebook
	 */
	public void fbLogin() {
		// 手动判断一下之前有没有登录过facebook并token过期
		if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
			// No token or an expired one starts the SDK login screen; the result comes back
			// through MGameSdk.callbackManager to the callback registered next.
			LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("email", "public_profile"));
			LogTools.k("注册facebook callback");

			// The callback is registered on each such tap. On success it chains into
			// loginForFacebook, cancel only logs, and an error shows the exception message.
			LoginManager.getInstance().registerCallback(MGameSdk.callbackManager,
					new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							loginForFacebook();
						}

						// 用户取消
						@Override
						public void onCancel() {
							LogTools.d("facebook login cancel");
						}

						// 登录失败
						@Override
						public void onError(FacebookException exception) {
							LogTools.d("facebook login error" + exception);
							ToastTools tools = new ToastTools();
							tools.toast(mActivity,exception.getMessage());
						}
					});
		} else {
			// A valid token is still present, so the login screen is skipped and the same Graph
			// request is made directly with that token.
			final String accessToke = AccessToken.getCurrentAccessToken().getToken();
			final String facebookUrl = String.format("https://graph.facebook.com/me?fields=token_for_business&access_token=%s", accessToke);
			LogTools.d("access_token=" + facebookUrl.replace(accessToke, "***"));
			// 如果已经授权
			HttpRequestUtil.get(facebookUrl, new HttpcallBack() {
				@Override
				public void onResponse(String result, int modleType) {
					LogTools.k("fb登录的response=" + result);
					parseVertifyJson(result);
				}

				@Override
				public void onError(Call call, Exception e, int modleType) {
					LogTools.k("facebook第二次登录 onError,exception" + e);
					toastTools.toast(mActivity, e.getMessage());
				}
			});

		}
	}

	/**
	 * 以游客身份登录, 返回登录UID以及登陆状态
	 */
	public void vistorLogin() {
		// An empty device id stops the guest login before any request is built, with a "network
		// error" toast.
		String deviceId = MgameUtil.getInstance().getDeviceId(mActivity);
		if ("".equals(deviceId)) {
			toastTools.toast(mActivity, "network error");
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("gameId", Ugameid);
		map.put("deviceId", deviceId);
		// The guest sign covers only gameId and deviceId, so the server can recognise a returning
		// device without a name or password.
		String md5Sign = MD5Tools.getMd5Sign(map, UgameKey);
		map.put("paramSign", md5Sign);

		HttpRequestUtil.post(MgameUtil.getInstance().GUESTLOG, map, new HttpcallBack() {
			@Override
			public void onResponse(String result, int modleType) {
				if (result == null) return;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String Status = jsonObject.getString("Status");
					if (Status.equals("1")) {
						String useruid = jsonObject.getString("Sdkuid");
						mloginListener.Success(useruid);
						MgameUtil.getInstance().saveClientUserId(useruid);
						LanucherEventTools.getInstance().registrationTrack(mActivity,useruid,"");
						LanucherEventTools.getInstance().loginTrack(mActivity,useruid,"");
						// Unlike the account path, guest success stores no name, so nothing is
						// prefilled next time.
						mDialog.dismiss();
					} else {
						String msg = jsonObject.getString("msg");
						toastTools.toast(mActivity, msg);
					}
				} catch (JSONException e) {
					toastTools.toast(mActivity, e.getMessage());
				}

			}

			@Override
			public void onError(Call call, Exception e, int modleType) {
				toastTools.toast(mActivity, e.getMessage());
			}
		});

	}
}
