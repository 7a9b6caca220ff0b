/*
 * Builds the main login dialog and sends every tap on it through one onClick that compares view
 * ids looked up by name. At construction it reads saved accounts of type 1 from the local account
 * table into accounts, which feeds a dropdown popup. Picking an entry fills both inputs, and its
 * delete control removes the record and reloads the list. The one-key and login buttons post JSON
 * with common parameters and hand the reply to FastLoginListener or AccountLoginListener, which
 * read this view's activity and loadingDialog. Phone login and register push their own views, and
 * the agreement texts open the privacy page.
 */
package app.login.auto;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.view.BaseDialog;
import app.account.store.AccountDbHelper;
import app.account.store.AccountDbHelper.AccountRecord;
import app.account.store.InputValidator;
import app.login.util.StringUtils;
import app.sdk.common.SdkUtils;
import app.sdk.helper.NetworkHelper;
import app.sdk.helper.ToastUtils;
import app.sdk.util.Logger;

import com.htsd.sdk.common.views.PrivacyWebActivity;
import com.htsd.sdk.login.LoginActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/** 主登录界面 提供账号密码登录、快速登录、手机登录、注册功能 支持历史登录账户自动填充和管理 */
public class LoginMainView extends BaseDialog implements AdapterView.OnItemClickListener {

	// UI组件
	public EditText usernameEt;        // 账号输入框
	public EditText passwordEt;      // 密码输入框
	public Button loginBtn;          // 登录按钮
	public Button oneKeyBtn;        // 快速登录按钮
	public Button phoneLoginBtn;           // 手机登录按钮
	public Button registerBtn;        // 注册按钮
	public ImageView arrowDownIv;    // 历史账户下拉箭头
	public ListView accountListView = null; // 历史账户列表
	public ImageView showPwdIv;      // 显示密码按钮
	public CheckBox agreeCheckBox;   // 用户协议复选框
	public TextView userAgreeTv;     // 用户协议文本
	public TextView privateAgreeTv;  // 隐私协议文本

	// 数据相关
	public LoginActivity activity;   // 父Activity引用
	public ArrayList<AccountRecord> accounts; // 历史账户列表
	public LayoutInflater inflater;  // 布局填充器
	public PopupWindow accountPopup = null; // 历史账户弹窗
	public AccountAdapter accountAdapter = null; // 历史账户适配器
	/**
	 * Starts true so that the constructor's first togglePasswordVisibility call flips it to false,
	 * leaving the password masked.
	 */
	public boolean passwordVisible = true; // 密码可见性(true=可见)
	/**
	 * Assigned after each request is posted; the listeners read this field when their callback
	 * runs and dismiss whatever dialog it then holds.
	 */
	public Dialog loadingDialog;      // 加载对话框
	/**
	 * Only set, by onItemClick, when a history entry is picked.
	 */
	public AccountRecord currentAccount; // 当前选中的账户

	/**
	 * 构造函数
	 * @param context 父Activity
	 */
	public LoginMainView(LoginActivity context) {
		super(context, StringUtils.getLayoutRes(context, "htsd_login_main_view"));
		this.activity = context;
		inflater = LayoutInflater.from(activity);
		
		// 从数据库加载账号类型为1的历史账户
		ArrayList<AccountRecord> historyAccounts = new ArrayList<AccountRecord>();
		AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
		ArrayList<AccountRecord> dbAccounts = new ArrayList<AccountRecord>();
		SQLiteDatabase database = dbHelper.database;
		// Reads all columns of rows whose account_type is "1"; there is no ordering clause, so
		// entries come in whatever order the query returns.
		Cursor cursor = database.query("hitalksdk_gl_Account", null, "account_type=?", new String[] { "1" },
				null, null, null);
		// On an empty result moveToFirst is false, the loop is skipped and accounts ends empty;
		// records that fromCursor returns as null are dropped.
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				AccountRecord record = AccountRecord.fromCursor(cursor);
				if (record != null) {
					Logger.info("DBHelper.getAllAccounts() - ");
					dbAccounts.add(record);
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		
		// 转换数据库记录为AccountItem
		if (dbAccounts.size() > 0) {
			for (int i = 0; i < dbAccounts.size(); i++) {
				AccountRecord record = dbAccounts.get(i);
				// Each record is copied field by field into a fresh AccountRecord, so accounts
				// shares no objects with the list built from the cursor.
				AccountRecord account = new AccountRecord();
				account.accountName = record.accountName;
				account.password = record.password;
				account.accountType = record.accountType;
				account.openId = record.openId;
				account.token = record.token;
				account.refreshToken = record.refreshToken;
				account.lastLoginTime = record.lastLoginTime;
				historyAccounts.add(account);
			}
		}
		accounts = historyAccounts;
		
		// 初始化UI组件
		RelativeLayout accountLayout = (RelativeLayout) findViewById(StringUtils.getIdRes(activity, "loginusernameRl"));
		usernameEt = (EditText) findViewById(StringUtils.getIdRes(activity, "loginusernameEt"));
		passwordEt = (EditText) findViewById(StringUtils.getIdRes(activity, "loginpasswordEt"));
		
		// 按钮初始化
		loginBtn = (Button) findViewById(StringUtils.getIdRes(activity, "loginBtn"));
		// Every button and image registers this dialog as its listener, so onClick receives every
		// tap.
		loginBtn.setOnClickListener(this);
		
		oneKeyBtn = (Button) findViewById(StringUtils.getIdRes(activity, "oneKeyBtn"));
		oneKeyBtn.setOnClickListener(this);
		
		phoneLoginBtn = (Button) findViewById(StringUtils.getIdRes(activity, "loginphoneBtn"));
		phoneLoginBtn.setOnClickListener(this);
		
		registerBtn = (Button) findViewById(StringUtils.getIdRes(activity, "registerBtn"));
		registerBtn.setOnClickListener(this);
		
		// 历史账户下拉箭头
		arrowDownIv = (ImageView) findViewById(StringUtils.getIdRes(activity, "arrowDown"));
		arrowDownIv.setOnClickListener(this);
		
		// 密码可见性切换按钮
		showPwdIv = (ImageView) findViewById(StringUtils.getIdRes(activity, "isshowpwdIv"));
		showPwdIv.setOnClickListener(this);
		// passwordVisible starts true, so this first call takes the hide branch: the text is
		// masked and the hide icon is shown.
		togglePasswordVisibility(); // 初始化密码可见性状态
		
		// 用户协议相关组件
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
		// Branches are tested in order and each returns once handled, so at most one runs per tap;
		// an id that matches none does nothing.
		JSONObject params = null;
		
		// 一键登录
		if (v.getId() == StringUtils.getIdRes(activity, "oneKeyBtn")) {
			NetworkHelper commonParams = NetworkHelper.getInstance(activity);
			try {
				params = new JSONObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A guest request carries only the common parameters; the object starts empty.
			commonParams.addCommonParams(params);
			SdkUtils.postJson(activity, "https://sdk-api.example/login/touristCreate", null,
					params.toString(), new FastLoginListener(this));
			// The dialog is shown after the post is queued; the listener dismisses it through the
			// loadingDialog field.
			loadingDialog = SdkUtils.showLoadingDialog(activity);
			return;
		}
		
		// 账号密码登录
		if (v.getId() == StringUtils.getIdRes(activity, "loginBtn")) {
			// 获取输入的账号密码
			String inputAccount = usernameEt.getText().toString();
			String inputPassword = passwordEt.getText().toString();
			
			// 验证输入
			String accountValidation = InputValidator.validateAccount(inputAccount, activity);
			String passwordValidation = InputValidator.validatePassword(inputPassword, activity);
			
			// A result other than "1" is treated as an error message: it is toasted and focus
			// moves to that field. The account is checked first, so only its error shows when both
			// fail.
			if (accountValidation != "1") {
				usernameEt.requestFocus();
				ToastUtils.show(activity, accountValidation);
				return;
			}
			
			if (passwordValidation != "1") {
				passwordEt.requestFocus();
				ToastUtils.show(activity, passwordValidation);
				return;
			}
			
			// 验证协议同意
			if (!agreeCheckBox.isChecked()) {
				// The agreement is checked only after both fields pass, so a bad field is reported
				// before a missing agreement.
				ToastUtils.show(activity, 
					StringUtils.getString(activity, "htsd_privacy_error"));
				return;
			}
			
			// 发送登录请求
			NetworkHelper commonParams = NetworkHelper.getInstance(activity);
			JSONObject loginParams = null;
			try {
				loginParams = new JSONObject();
				loginParams.put("account", inputAccount);
				loginParams.put("password", inputPassword);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Common fields are added to the same object that already holds account and password.
			commonParams.addCommonParams(loginParams);
			
			// The listener receives the same account and password that were posted, so what it
			// saves on success matches what the server accepted.
			SdkUtils.postJson(activity, "https://sdk-api.example/login/playerAccount", null,
					loginParams.toString(), new AccountLoginListener(this, inputAccount, inputPassword));
			loadingDialog = SdkUtils.showLoadingDialog(activity);
			return;
		}
		
		// 手机登录
		if (v.getId() == StringUtils.getIdRes(activity, "loginphoneBtn")) {
			PhoneLoginView phoneLoginView = new PhoneLoginView(activity);
			activity.pushView(phoneLoginView);
			return;
		}
		
		// 注册
		if (v.getId() == StringUtils.getIdRes(activity, "registerBtn")) {
			RegisterView registerView = new RegisterView(activity);
			activity.pushView(registerView);
			return;
		}
		
		// 历史账户下拉菜单
		if (v.getId() == StringUtils.getIdRes(activity, "arrowDown")) {
			// 获取输入框宽度
			RelativeLayout accountLayout = (RelativeLayout) findViewById(StringUtils.getIdRes(activity, "loginusernameRl"));
			// The account row's width at tap time sets the popup width, but it is used only when
			// the popup is first created.
			int dropdownWidth = accountLayout.getWidth();
			
			// 初始化适配器
			if(accountAdapter == null){
				// Adapter, list and popup are created on the first tap and reused; later taps only
				// point the adapter at the current accounts list, which the delete handler may
				// have replaced.
				accountAdapter = new AccountAdapter(accounts);
			}else{
				accountAdapter.accounts = accounts;
			}
			
			// 初始化列表视图
			if(accountListView == null){
				accountListView = new ListView(activity);
			}
			accountListView.setDivider(new ColorDrawable(0xFFE0E0E0));
			accountListView.setCacheColorHint(0xFF313133);
			accountListView.setOnItemClickListener(this);
			accountListView.setDividerHeight(1);
			accountListView.setScrollbarFadingEnabled(true);
			accountListView.setAdapter(accountAdapter);
			
			// 初始化弹窗
			if(accountPopup == null){
				// Focusable with outside touch on and a background set, so a tap outside the popup
				// closes it.
				accountPopup = new PopupWindow(accountListView, dropdownWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			}
			accountPopup.setFocusable(true);
			accountPopup.setOutsideTouchable(true);
			accountPopup.setBackgroundDrawable(getResources().getDrawable(
				StringUtils.getDrawableRes(activity, "htsd_round_white_bg")));
			
			// 显示弹窗
			accountPopup.showAsDropDown(accountLayout);
			return;
		}
		
		// 密码可见性切换
		if (v.getId() == StringUtils.getIdRes(activity, "isshowpwdIv")) {
			togglePasswordVisibility();
			return;
		}
		
		// 用户协议点击
		if (v.getId() == StringUtils.getIdRes(activity, "userAgreeTv")) {
			// The user-agreement text passes 1 and the privacy text passes 0 to
			// PrivacyWebActivity.start.
			PrivacyWebActivity.start(activity, 1);
			return;
		}
		
		// 隐私协议点击
		if (v.getId() == StringUtils.getIdRes(activity, "privateAgreeTv")) {
			PrivacyWebActivity.start(activity, 0);
		}
	}

	/** 历史账户适配器 */
	public class AccountAdapter extends BaseAdapter {

		/**
		 * getCount and getView read this list on each layout pass, so a new reference shows after
		 * the next notifyDataSetChanged.
		 */
		public ArrayList<AccountRecord> accounts;

		public AccountAdapter(ArrayList<AccountRecord> accounts) {
			this.accounts = accounts;
		}

		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			String accountName = accounts.get(position).accountName;
			String password = accounts.get(position).password;
			final String openId = accounts.get(position).openId;

			int accountType = accounts.get(position).accountType;

			ViewHolder viewHolder = null;
			// A row is inflated and its views looked up only when there is no recycled view;
			// recycled rows reuse the holder in their tag. The name and delete listener are
			// rebound on every call so they match the current position.
			if (convertView == null) {
				convertView = inflater.inflate(StringUtils.getLayoutRes(activity, "htsd_account_list_item"), null);
				viewHolder = new ViewHolder();

				viewHolder.nameTv = (TextView) convertView.findViewById(StringUtils.getIdRes(activity, "accountnameTv"));
				viewHolder.deleteRl = (RelativeLayout) convertView.findViewById(StringUtils.getIdRes(activity, "accountdeleRl"));
				convertView.setTag(viewHolder);
			}
			viewHolder = (ViewHolder) convertView.getTag();

			viewHolder.nameTv.setText(accountName);

			viewHolder.deleteRl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Delete order: the row leaves the adapter's list, the stored record is
					// removed by openId, then the account table is read again and the copies
					// become LoginMainView.accounts.
					accounts.remove(position);
					StringUtils.removeAccount(activity, openId);
					// 重新从数据库加载历史账户
					ArrayList<AccountRecord> reloadedAccounts = new ArrayList<AccountRecord>();
					ArrayList<AccountRecord> dbAccounts = AccountDbHelper.getInstance(activity).getAllAccounts();
					if (dbAccounts.size() > 0) {
						for (int i = 0; i < dbAccounts.size(); i++) {
							AccountRecord record = dbAccounts.get(i);
							AccountRecord account = new AccountRecord();
							account.accountName = record.accountName;
							account.password = record.password;
							account.accountType = record.accountType;
							account.openId = record.openId;
							account.token = record.token;
							account.refreshToken = record.refreshToken;
							account.lastLoginTime = record.lastLoginTime;
							reloadedAccounts.add(account);
						}
					}
					LoginMainView.this.accounts = reloadedAccounts;
					// The bare accounts here is the adapter's own field, now one entry shorter.
					// Example: with one saved account, deleting it leaves size 0 and the popup
					// closes before the refresh.
					if (LoginMainView.this.accounts == null || accounts.size() == 0) {
						accountPopup.dismiss();
					}
					accountAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

	}

	/** 账户列表项视图缓存 */
	public class ViewHolder {
		public TextView nameTv;
		public RelativeLayout deleteRl;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Takes the tapped entry from this view's accounts list, fills both inputs with its saved
		// name and password, and closes the popup.
		currentAccount = accounts.get(position);

		usernameEt.setText(currentAccount.accountName);
		passwordEt.setText(currentAccount.password);
		accountPopup.dismiss();
	}

	/** 切换密码可见性 */
	public final void togglePasswordVisibility() {
		// From hidden, the show icon and HideReturnsTransformationMethod make the text readable;
		// from visible, the hide icon and PasswordTransformationMethod mask it. The flag always
		// ends opposite to where it started.
		if (!passwordVisible) {
			showPwdIv.setImageResource(StringUtils.getDrawableRes(activity, "htsd_passwod_show"));
			HideReturnsTransformationMethod method = HideReturnsTransformationMethod.getInstance();
			passwordEt.setTransformationMethod(method);
			passwordVisible = true;
		} else {
			showPwdIv.setImageResource(StringUtils.getDrawableRes(activity, "htsd_passwod_hide"));
			PasswordTransformationMethod method = PasswordTransformationMethod.getInstance();
			passwordEt.setTransformationMethod(method);
			passwordVisible = false;
		}
	}
}
