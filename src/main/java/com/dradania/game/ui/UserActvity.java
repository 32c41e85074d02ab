/*
 * Account screen that shows the stored client user id along with the saved user name and password,
 * and lets the user submit a new name and password. saveBtn checks lengths, passes the password
 * through MgameUtil.aes, signs the map with CLIENT_SECRET and posts it to UPDTAE_INFO together
 * with the userId. On Status "1" the name goes to the same "login" preferences that LoginDialog
 * reads. Tapping the title closes the screen.
 */
package com.dradania.game.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.dradania.game.utiltools.HttpRequestUtil;
import com.dradania.game.utiltools.HttpcallBack;
import com.dradania.game.utiltools.LogTools;
import com.dradania.game.utiltools.MD5Tools;
import com.dradania.game.utiltools.MgameUtil;
import com.dradania.game.utiltools.ToastTools;
import com.dradania.usdklib.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存管理用户信息的界面
 */
public class UserActvity extends Activity {
	
	public TextView show_userId;
	public TextView username;
	public TextView user_pwd;
	public TextView user_title;
	public Button btn_login;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mj_save_user);
		
		initUI();
	}
	
	public void initUI(){
		btn_login = findViewById(R.id.btn_login);
		show_userId = findViewById(R.id.show_userId);
		username = findViewById(R.id.username);
		user_pwd = findViewById(R.id.user_pwd);
		user_title = findViewById(R.id.user_title);

		// Read from MgameUtil, where the login paths store the Sdkuid after success; the same id
		// is sent again in saveBtn.
		String userId = MgameUtil.getInstance().getClientUserId();
		// 取出登录保存信息
		SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		String userName = sharedPreferences.getString("userName", "");
		String userPwd = sharedPreferences.getString("userPwd", "");

		show_userId.setText(userId);
		// Saved values show only when their length is within 4 to 16; anything else leaves the
		// field as the layout defines it.
		if (userName.length() >= 4 && userName.length() <= 16) {
			username.setText(userName);
		}
		if (userPwd.length() >= 4 && userPwd.length() <= 16) {
			user_pwd.setText(userPwd);
		}
		
		user_title.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View view) {
                // Closes the screen without saving anything.
                finish();
			}
		});
		
		btn_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				saveBtn();
			}
		});
		
	}

	// 提交账户信息
	public void saveBtn(){
		 String userId = MgameUtil.getInstance().getClientUserId();
		 final String name = username.getText().toString().trim();
		 final String pwd = user_pwd.getText().toString().trim();
		 ToastTools tools = new ToastTools();
		 if (name.length() < 4 || name.length() > 16) {
			 String str = MgameUtil.getInstance().getStringResource(R.string.user_input_username_tips);
			 tools.toast(this, str);
	         return;
		 }
		 // This screen accepts passwords of 4 to 16 characters, while LoginDialog requires at
		 // least 6, so a 4- or 5-character password saved here fails the login length check.
		 if (pwd.length() < 4 || pwd.length() > 16) {
			 String str = MgameUtil.getInstance().getStringResource(R.string.user_input_pwd_tips);
	         tools.toast(this, str);
			 return;
		 }
		 Map<String, String> map = new HashMap<>();
		 String  psw = MgameUtil.getInstance().aes(pwd);

		 map.put("userName", name);
		 map.put("pwd", psw);
		 map.put("userId", userId);
		 map.put("gameId", MgameUtil.getInstance().GAME_ID);
		 // The sign covers userName, the encrypted pwd, userId and gameId; paramSign is added
		 // afterwards so it is not signed.
		 String mysign = MD5Tools.getMd5Sign(map, MgameUtil.getInstance().CLIENT_SECRET);
		 map.put("paramSign", mysign);

		 final ToastTools toastTools = new ToastTools();

		 HttpRequestUtil.post(MgameUtil.getInstance().UPDTAE_INFO,map,new HttpcallBack() {
			 @Override
			 public void onResponse(String result, int modleType) {
				 LogTools.d("save---" + result);
				 try {
					 JSONObject jsonObject = new JSONObject(result);
					 String status = jsonObject.getString("Status");
					 // msg is read before Status is checked, so a success reply without msg lands
					 // in the catch and shows "save error" instead of saving.
					 String msg = jsonObject.getString("msg");
					 if (status.equals("1")) {
						 toastTools.toast(UserActvity.this, msg);
						 // As in LoginDialog, this stores only the name and removes any saved
						 // password.
						 saveUserInfo(name,pwd);
					 } else {
						 toastTools.toast(UserActvity.this, msg);
					 }
				 } catch (JSONException e) {
					 toastTools.toast(UserActvity.this, "save error");
				 }
			 }

			 @Override
			 public void onError(Call call, Exception e, int modleType) {
				 toastTools.toast(UserActvity.this, "save error");
			 }
		 });
	}

	public void saveUserInfo(String name,String pwd){
		SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userName", name);
		editor.remove("userPwd");
		editor.commit();
	}
}
