/*
 * Keeps the saved login accounts, each a name and a token, as one JSON string shaped
 * {"accounts":[{"name":..,"token":..}]}. The string is stored twice, under a SharedPreferences key
 * and in a file written with FileUtils, and reads prefer the file copy. The list is kept oldest to
 * newest: addAccount moves a re-added name to the end, which is why getRecentlyLoginAccount takes
 * the last entry. Building the singleton runs initAccount, which merges preference entries into
 * the stored list when the two copies differ. Several paths cast SdkAppManager's context to
 * Activity, so that context must be an Activity.
 */
package com.eldenix.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.eldenix.sdk.model.Account;
import com.eldenix.sdk.utils.image.FileUtils;
import com.eldenix.sdk.utils.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc : 账号管理
 */
public class AccountManager {
    private static final String NAME_ACCOUNT_SP_KEY = "sq_sp_accounts";

    /**
     * Serves both as the SharedPreferences file name and as the FileUtils file name.
     */
    private static final String NAME_ACCOUNT_FILE = "eldenix_sdk.info";

    private static AccountManager instance;

    /**
     * Each construction runs initAccount, so creating an instance can read and rewrite the stored
     * accounts.
     */
    public AccountManager() {
        initAccount();
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * 检测账号是否需要合并
     */
    private void initAccount() {
        try {
            Logger.i("[AccountManager] 检测账号是否需要合并");
            String fileAccountInfo = FileUtils.readFile(((Activity) SdkAppManager.getInstance().getContext()), NAME_ACCOUNT_FILE);
            SharedPreferences accountPreferences = getAccountPreferences(SdkAppManager.getInstance().getContext());
            String prefAccountInfo = accountPreferences.getString(NAME_ACCOUNT_SP_KEY, "");
            // A merge runs only when the preferences copy is non-empty and differs from the file
            // copy. For example, if the file holds [A] and the preferences hold [A,B], each of A
            // and B goes through addAccount onto the file list. Both stores then hold [A,B].
            if (!TextUtils.isEmpty(prefAccountInfo) && !fileAccountInfo.equals(prefAccountInfo)) {
                Logger.i("[AccountManager] 检测到异账号，合并处理中");
                List<Account> accounts = parseAccountJson2List(prefAccountInfo);
                for (Account account : accounts) {
                    addAccount(SdkAppManager.getInstance().getContext(), account);
                }
            }
        } catch (Exception e) {
            Logger.e("[AccountManager] 检测到异账号，合并异常！！！ 请注意检查log");
            e.printStackTrace();
        }
    }


    public String accountList2Json(Context context, List<Account> accounts) {
        // If building the JSON throws, this stays "", and that value is what gets saved below.
        String result = "";

        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject accountJson;
            String name;
            String token;
            // Only JSONException is caught, so a null list is not handled here.
            for (int i = 0; i < accounts.size(); i++) {
                accountJson = new JSONObject();
                name = accounts.get(i).getName();
                token = accounts.get(i).getToken();
                accountJson.put("name", name);
                accountJson.put("token", token);
                jsonArray.put(accountJson);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accounts", jsonArray);
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //账号做本地保存
        SharedPreferences accountPreferences = getAccountPreferences(context);

        SharedPreferences.Editor editor = accountPreferences.edit();
        editor.putString(NAME_ACCOUNT_SP_KEY, result);
        editor.apply();
        return result;
    }

    public List<Account> parseAccountJson2List(String jsonStr) {
        List<Account> accounts = new ArrayList<>();
        // Null or empty input, or a missing or empty "accounts" array, yields an empty list. A
        // missing name or token becomes "".
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray jsonArray = jsonObj.optJSONArray("accounts");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        String name = jsonObject.optString("name", "");
                        String token = jsonObject.optString("token", "");
                        accounts.add(new Account(name, token));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return accounts;
    }

    public void addAccount(Context context, Account account) {
        if (account != null) {
            List<Account> accounts = getAccountsList(context);
            for (Account ac : accounts) {
                // Accounts match by name only, and an entry with an empty name never matches. The
                // break is needed because removing during a for-each and then continuing would
                // throw ConcurrentModificationException.
                if (!TextUtils.isEmpty(ac.getName()) && ac.getName().equals(account.getName())) {
                    accounts.remove(ac);
                    break;
                }
            }
            // Appending puts the newest account last. For example, [A,B,C] with B added again
            // becomes [A,C,B].
            accounts.add(account);
            //更新本地账号列表
            String newAccounts = accountList2Json(context, accounts);
            try {
                // A failed file write is only printed; the preferences copy was already written by
                // accountList2Json.
                FileUtils.saveFile(((Activity) SdkAppManager.getInstance().getContext()), NAME_ACCOUNT_FILE, newAccounts);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void removeAccount(Context context, Account account) {
        if (account != null) {
            List<Account> accounts = getAccountsList(context);
            for (Account ac : accounts) {
                // If no name matches, nothing is removed, but both stores are still rewritten with
                // the unchanged list.
                if (!TextUtils.isEmpty(ac.getName()) && ac.getName().equals(account.getName())) {
                    Logger.i("removeAccount:" + ac.getName());
                    accounts.remove(ac);
                    break;
                }
            }
            //更新本地账号列表
            String newAccounts = accountList2Json(context, accounts);
            Logger.i("removeAccount，new account count: " + accounts.size());
            try {
                FileUtils.saveFile(((Activity) SdkAppManager.getInstance().getContext()), NAME_ACCOUNT_FILE, newAccounts);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private SharedPreferences getAccountPreferences(Context context) {
        return context.getSharedPreferences(NAME_ACCOUNT_FILE, Context.MODE_PRIVATE);
    }

    public List<Account> getAccountsList(Context context) {
        List<Account> accounts = null;
        try {
            // 账号缓存文件，如果不存在则调用Sp的方式去取，存在使用文件中的
            String fileAccounts = FileUtils.readFile((Activity) context, NAME_ACCOUNT_FILE);
            SharedPreferences accountPreferences = getAccountPreferences(context);
            String prefAccounts = accountPreferences.getString(NAME_ACCOUNT_SP_KEY, "");

            // The file copy wins; the preferences copy is used only when the file read comes back
            // empty.
            if (TextUtils.isEmpty(fileAccounts)) {
                fileAccounts = prefAccounts;
            }

            accounts = parseAccountJson2List(fileAccounts);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("getAccountsList exception!");
        }
        // Returns null if reading or parsing throws, so callers that iterate or reverse it assume
        // success.
        return accounts;
    }

    /**
     * 获取最近一次登录的账号
     *
     * @param context
     * @return
     */
    public Account getRecentlyLoginAccount(Context context) {
        List<Account> accounts = getAccountsList(context);
        // Reverses the freshly parsed list in place, so the stored order is untouched. For
        // example, stored [A,C,B] gives B, and an empty store gives null.
        Collections.reverse(accounts);
        Account result = null;
        if (accounts.size() > 0) {
            result = accounts.get(0);
        }
        return result;
    }
}
