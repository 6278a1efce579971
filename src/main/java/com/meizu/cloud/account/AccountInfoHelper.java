/*
 * Looks up the device account of the fixed account type through AccountManager; both lookups
 * return null when none exists, and when several exist they log an error and use the first.
 */
package com.meizu.cloud.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

public class AccountInfoHelper {

    private static final String TAG = "MzAccountInfoHelper";
    private static final String ACCOUNT_TYPE = "com.meizu.account";

    public static boolean hasAccount(Context context) {
        return getAccount(context) != null;
    }

    public static Account getAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            return null;
        } else if (accounts.length != 1) {
            Log.e(TAG, "more than 1 flyme account : " + accounts.length);
        }
        return accounts[0];
    }

    /**
     * Repeats the lookup of getAccount and returns only the name, or null without an account.
     */
    public static String getAccountName(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);

        if (accounts.length == 0) {
            return null;
        } else if (accounts.length != 1) {
            Log.e(TAG, "more than 1 flyme account : " + accounts.length);
        }

        Account account = accounts[0];
        return account.name;
    }

}
