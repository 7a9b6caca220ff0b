/*
 * Shows the guest account created by FastLoginListener and completes that login when the user taps
 * enter. Construction keeps the LoginResponse and appends its account name and password to the
 * labels' existing text. The enter button requires the agreement checkbox and saves a screenshot
 * of the window to the device gallery. It then stores the login as account login does, reports
 * register and login to analytics, and routes to a bind or verify dialog, the security check or
 * the game. The close icon goes back, and the agreement texts open the privacy page.
 */
package app.login.auto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.sdk.LoginResult;
import analytics.AnalyticsManager;
import app.common.view.BaseDialog;
import app.login.model.LoginResponse;
import app.login.util.StringUtils;
import app.sdk.helper.ToastUtils;
import app.sdk.util.SharedPrefs;

import com.htsd.sdk.common.views.PrivacyWebActivity;
import com.htsd.sdk.login.LoginActivity;

import java.util.UUID;

/** 一键登录界面 显示游客账号信息，提供快速进入游戏的功能 */
public class OneKeyLoginView extends BaseDialog {

	public String account; // 账号
	public String password; // 密码
	public ImageView deleteIv; // 关闭按钮
	public Button toGameBtn; // 进入游戏按钮
	public TextView usernameTv; // 用户名显示文本
	public TextView passwordTv; // 密码显示文本
	public CheckBox agreeCheckBox; // 用户协议同意复选框
	public LoginActivity activity; // 上下文Activity
	public LoginResponse loginInfo; // 登录响应信息
	public TextView userAgreeTv; // 用户协议文本
	public TextView privateAgreeTv; // 隐私协议文本

	/**
	 * 构造函数
	 * @param context 上下文Activity
	 * @param loginResponse 登录响应信息
	 */
	public OneKeyLoginView(LoginActivity context, LoginResponse loginResponse) {
		super(context, StringUtils.getLayoutRes(context, "htsd_onekeylogin_view"));
		this.activity = context;
		loginInfo = loginResponse;
		account = loginResponse.accountName;
		// Both values come from the response, because the guest credentials are issued by the
		// server rather than typed.
		password = loginResponse.password;
		
		// 初始化关闭按钮
		deleteIv = (ImageView) findViewById(StringUtils.getIdRes(activity, "deleteIv"));
		deleteIv.setOnClickListener(this);
		
		// 初始化进入游戏按钮
		toGameBtn = (Button) findViewById(StringUtils.getIdRes(activity, "togameBt"));
		toGameBtn.setOnClickListener(this);
		
		// 初始化用户信息显示
		usernameTv = (TextView) findViewById(StringUtils.getIdRes(activity, "loginusernameEt"));
		passwordTv = (TextView) findViewById(StringUtils.getIdRes(activity, "loginpasswordEt"));
		// Labels keep their layout text as a prefix; a label reading "Account:" with account g123
		// becomes "Account: g123".
		usernameTv.setText(usernameTv.getText() + " " + account);
		passwordTv.setText(passwordTv.getText() + " " + password);
		
		// 初始化协议同意相关控件
		agreeCheckBox = (CheckBox) findViewById(StringUtils.getIdRes(activity, "regCb"));
		userAgreeTv = (TextView) findViewById(StringUtils.getIdRes(activity, "userAgreeTv"));
		privateAgreeTv = (TextView) findViewById(StringUtils.getIdRes(activity, "privateAgreeTv"));
		userAgreeTv.setOnClickListener(this);
		privateAgreeTv.setOnClickListener(this);
		userAgreeTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
		privateAgreeTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
	}

	@Override
	public void onClick(View v) {
		// 进入游戏按钮点击事件
		if (v.getId() == StringUtils.getIdRes(activity, "togameBt")) {
			// 检查是否同意用户协议
			if (!agreeCheckBox.isChecked()) {
				// Nothing is captured, saved or reported until the box is checked.
				ToastUtils.show(activity, 
					StringUtils.getString(activity, "htsd_privacy_error"));
				return;
			}
			
			// 截取当前界面为图片保存
			try {
				// The decor view's drawing cache is captured as a bitmap, inserted into MediaStore
				// under a random UUID .png title, and a media-scan broadcast is sent for the
				// returned uri. Any exception is printed and ignored, so the login continues
				// either way.
				View decorView = activity.getWindow().getDecorView();
				decorView.setDrawingCacheEnabled(true);
				decorView.buildDrawingCache();
				Bitmap bitmap = decorView.getDrawingCache();
				
				// 保存截图到相册
				String url = MediaStore.Images.Media.insertImage(
					activity.getContentResolver(), 
					bitmap, 
					UUID.randomUUID() + ".png", 
					"");
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url));
				activity.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// 创建登录结果对象
			LoginResult loginResult = new LoginResult();
			// Same LoginResult fields, preference keys and saveLoginInfo call as
			// AccountLoginListener, with login type 1 and the account and password taken from the
			// response.
			loginResult.playerId = loginInfo.openId;
			loginResult.timestamp = loginInfo.timestamp;
			loginResult.sign = loginInfo.sign;
			loginResult.age = loginInfo.age;
			
			// 存储登录信息
			SharedPrefs.getInstance(activity).putValue("dorratia_account_name", account);
			SharedPrefs.getInstance(activity).putValue("dorratia_open_id", loginInfo.openId);
			SharedPrefs.getInstance(activity).putValue("htsd_gl_last_login_type", 1);
			SharedPrefs.getInstance(activity).putValue("dorratia_token", loginInfo.token);
			SharedPrefs.getInstance(activity).putValue("dorratia_refresh_token", loginInfo.refreshToken);
			
			// 保存完整登录信息
			StringUtils.saveLoginInfo(activity, loginInfo.openId, loginInfo.accountName, 
				loginInfo.password, 1, loginInfo.token, loginInfo.refreshToken, 
				loginInfo.age, loginInfo.sign, loginInfo.timestamp);
			
			// 统计分析事件
			AnalyticsManager.getInstance().onRegister(activity, loginResult.playerId);
			// onRegister with the player id comes before onLogin because this flow has just
			// created the account; account login reports only onLogin.
			AnalyticsManager.getInstance().onLogin(activity);
			
			// 处理不同绑定类型
			if (loginInfo.age <= 0 && loginInfo.bindType != -1) {
				// Reached when age is 0 or less and bindType is not -1: bindType 0 opens the bind
				// view, and any other value opens the verify view.
				BaseDialog accountDialog;
				if(loginInfo.bindType == 0){
					// 绑定账号界面
					accountDialog = new BindAccountView(activity, loginResult);
				}else{
					// 验证账号界面
					accountDialog = new VerifyAccountView(activity, loginResult, true);
				}
				activity.replaceView(accountDialog);
				return;
			}
			
			// 处理安全检查
			if (loginInfo.bindType == 1 && loginInfo.age > 0 && loginInfo.needsVerify == 0) {
				// Otherwise bindType 1 with a positive age and needsVerify 0 opens the security
				// check, and every remaining case enters the game, matching the account-login
				// routing.
				SecurityCheckView securityCheckView = new SecurityCheckView(activity);
				activity.replaceView(securityCheckView);
				return;
			}
			
			// 直接进入游戏
			activity.onLoginSuccess(loginResult);
			return;
		}
		
		// 关闭按钮点击事件
		if (v.getId() == StringUtils.getIdRes(activity, "deleteIv")) {
			// Closing delegates to the activity's back handling.
			activity.onBackPressed();
			return;
		}
		
		// 用户协议点击事件
		if (v.getId() == StringUtils.getIdRes(activity, "userAgreeTv")) {
			PrivacyWebActivity.start(activity, 1);
			return;
		}
		
		// 隐私协议点击事件
		if (v.getId() == StringUtils.getIdRes(activity, "privateAgreeTv")) {
			PrivacyWebActivity.start(activity, 0);
		}
	}

	/** 当视图附加到窗口时调用 */
	@Override
	public void onAttachedToWindow() {
		// Only defers to BaseDialog; there is no extra setup.
		super.onAttachedToWindow();
	}
}
