/*
 * Connects a game-facing user API to a channel SDK. login and logout forward to that SDK, and the
 * public result methods turn outcomes into calls on the notifiers registered with QuickSDK. A
 * login success stores a UserInfo and passes it to Connect.login. When that succeeds, the adult
 * flag and age are recorded in ExtendAdapter before the game's login notifier runs. One shared
 * instance keeps the current account in userInfo, which is replaced on login or account switch and
 * cleared on logout.
 */
package com.quicksdk.apiadapter.jiongyou;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.eldenix.sdk.SQGamesSdk;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.net.Connect;
import com.quicksdk.notifier.LoginNotifier;

public class UserAdapter implements IUserAdapter {

	/**
	 * Null until the first successful login or switch, and again after logoutSuccessed, so
	 * getUserInfo returns null in those states.
	 */
	private UserInfo userInfo = null;
	private String tag = ActivityAdapter.tag;

	@Override
	public void login(Activity activity) {
		Log.d(tag, "login");
		try {
			// Starts the channel login and returns with no result; from here the login notifier is
			// reached only if this call throws.
			SQGamesSdk.getInstance().sdkLogin(activity);
		} catch (Exception ex) {
			// The exception is reported before the failure is sent to the game's notifier.
			ExCollector.reportError(ex, ExNode.LOGIN);
			loginFailed(ex);
		}
	}

	@Override
	public void logout(Activity activity) {
		Log.d(tag, "logout");
		try {
			SQGamesSdk.getInstance().sdkLogout(activity);
		} catch (Exception ex) {
			ExCollector.reportError(ex, ExNode.LOGOUT);
			logoutFailed(ex);
		}
	}

	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean enterGame) {
		Log.d(tag, "setGameRoleInfo");
		// gameRoleInfo must be non-null, since its getters are called below without a check.
		CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);
		com.eldenix.sdk.model.GameRoleInfo roleInfo = new com.eldenix.sdk.model.GameRoleInfo();
		roleInfo.setRoleId(gameRoleInfo.getGameRoleID());
		roleInfo.setRoleName(gameRoleInfo.getGameRoleName());
		roleInfo.setRoleLevel(gameRoleInfo.getGameRoleLevel());
		roleInfo.setRoleBalance(gameRoleInfo.getGameBalance());
		roleInfo.setRolePower(gameRoleInfo.getGameRolePower());
		roleInfo.setServerId(gameRoleInfo.getServerID());
		roleInfo.setServerName(gameRoleInfo.getServerName());
		// The extra-parameters field is always sent as an empty string.
		roleInfo.setExtParams("");
		SQGamesSdk.getInstance().sdkReportRoleInfo(activity, roleInfo);
	}
	
	@Override
	public UserInfo getUserInfo(Activity activity) {
		return userInfo;
	}

	public void loginSuccessed(Activity activity, String userID,
			String userName, String token) {
		Log.d(tag, "login successed");
		// The stored account is replaced before Connect.login finishes, so getUserInfo returns the
		// new account even if that call later fails.
		userInfo = new UserInfo();
		userInfo.setUID(userID);
		userInfo.setUserName(userName);
		userInfo.setToken(token);
		// The game's notifier receives arg0, the object from Connect, while the age and real-name
		// values are written onto the stored userInfo.
		Connect.getInstance().login(activity, userInfo, new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo arg0) {
				Log.d(tag,"arg0.getUID()======="+arg0.getUID());
				Log.d(tag,"arg0.getUserName()======="+arg0.getUserName());
				Log.d(tag,"arg0.getRealName()======="+arg0.getRealName());
				Log.d(tag,"arg0.getAge()======="+arg0.getAge());
				Log.d(tag, "arg0.getExtra()======="+arg0.getExtra());
				boolean isAdultChannel = false;
				int ageChannel = 0;
				//渠道返回值，0-不成年，1-成年
				if(!TextUtils.isEmpty(arg0.getRealName())){
					if(arg0.getRealName().equals("1")){
						isAdultChannel = true;
					}
				}
				//渠道返回 1 时按 18 岁处理
				if(!TextUtils.isEmpty(arg0.getAge())){
					if(arg0.getAge().equals("1")){
						ageChannel = 18;
					}
				}
				
				//如果没有渠道认证，默认认证过，就当做成年用户使用
				if(TextUtils.isEmpty(arg0.getRealName())){
					isAdultChannel = true;
					ageChannel = 18;
				}
				// Only two age strings are stored. A channel age of "1", or no real-name value from
				// the channel, becomes 18 and is stored as "18". Any other value stays 0 and is
				// stored as "0".
				userInfo.setAge(ageChannel >= 18 ? "18" : "0");
				userInfo.setRealName(arg0.getRealName());
				// Both values are set before the game's notifier runs, so they are already in
				// place inside its onSuccess.
				ExtendAdapter.getInstance().setAdultChannel(isAdultChannel);
				ExtendAdapter.getInstance().setAgeChannel(ageChannel);
				if (QuickSDK.getInstance().getLoginNotifier() != null) {
					QuickSDK.getInstance().getLoginNotifier().onSuccess(arg0);
				}
			}

			@Override
			public void onFailed(String code, String msg) {
				if (QuickSDK.getInstance().getLoginNotifier() != null) {
					// A null msg becomes the text "null" here, because it is concatenated with an
					// empty string.
					QuickSDK.getInstance().getLoginNotifier()
							.onFailed("登录失败:" + code, "" + msg);
				}
			}

			@Override
			public void onCancel() {
				if (QuickSDK.getInstance().getLoginNotifier() != null) {
					QuickSDK.getInstance().getLoginNotifier().onCancel();
				}
			}
		});
	}

	public void loginFailed(Throwable throwable) {
		Log.e(tag, "login failed");
		// getMessage may return null, and that value is passed as the failure code.
		SdkAdapter.printThrowableInfo(throwable);
		if (QuickSDK.getInstance().getLoginNotifier() != null)
			QuickSDK.getInstance().getLoginNotifier()
					.onFailed(throwable.getMessage(), "");
	}

	public void loginFailed(String msg) {
		Log.e(tag, "login failed content：" + msg);
		if (QuickSDK.getInstance().getLoginNotifier() != null)
			QuickSDK.getInstance().getLoginNotifier()
					.onFailed(msg == null ? "" : msg, "");
	}

	public void loginCanceled() {
		Log.d(tag, "login canceled");
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onCancel();
		}
	}

	public void switchAccountSuccessed(Activity activity, String userID,
			String userName, String token) {
		Log.d(tag, "switchAccount successed");
		userInfo = new UserInfo();
		userInfo.setUID(userID);
		userInfo.setUserName(userName);
		userInfo.setToken(token);
		// The switch notifier goes straight to Connect, so unlike login no adult flag or age is
		// recorded for a switched account.
		Connect.getInstance().login(activity, userInfo,
				QuickSDK.getInstance().getSwitchAccountNotifier());
	}

	public void switchAccountFailed(String msg) {
		Log.e(tag, "switchAccount failed content：" + msg);
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null)
			QuickSDK.getInstance().getSwitchAccountNotifier()
					.onFailed(msg == null ? "" : msg, "");
	}

	public void switchAccountCanceled() {
		Log.d(tag, "switchAccount canceled");
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
		}
	}

	public void logoutSuccessed() {
		Log.d(tag, "logout successed");
		// The account is cleared before the game's notifier is called, so the notifier already
		// sees getUserInfo return null.
		userInfo = null;
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onSuccess();
		}
	}

	public void logoutFailed(Throwable throwable) {
		Log.e(tag, "logout failed");
		SdkAdapter.printThrowableInfo(throwable);
		if (QuickSDK.getInstance().getLogoutNotifier() != null)
			QuickSDK.getInstance().getLogoutNotifier()
					.onFailed(throwable.getMessage(), "");
	}

	public void logoutFailed(String msg) {
		Log.e(tag, "logout failed content：" + msg);
		if (QuickSDK.getInstance().getLogoutNotifier() != null)
			QuickSDK.getInstance().getLogoutNotifier()
					.onFailed(msg == null ? "" : msg, "");
	}

	/************************
	 * 单例
	 ************************/
	private static class AdapterHolder {
		/**
		 * The holder creates the single instance on the first call to getInstance, and JVM class
		 * initialization runs that creation once per class loader.
		 */
		private static UserAdapter adapter = new UserAdapter();
	}

	public static UserAdapter getInstance() {
		return AdapterHolder.adapter;
	}

}
