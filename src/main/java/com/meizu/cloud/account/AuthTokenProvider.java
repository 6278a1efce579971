/*
 * Fetches an auth token of type basic for the device account through AccountManager and keeps the
 * last token in a static cache, which getToken returns unless asked to invalidate. requestToken
 * blocks for up to 30 seconds on the AccountManager future, so callers should keep getToken off
 * the main thread. getTokenAsync wraps the same call in a Flowable that emits the token once and
 * completes. Failures surface as AccountException: a returned Intent becomes the INTENT type,
 * other problems the CODE type.
 */
package com.meizu.cloud.account;

import static com.meizu.cloud.account.AccountException.ERROR_FAILED;
import static com.meizu.cloud.account.AccountException.ERROR_UNKNOWN;
import static com.meizu.cloud.account.AccountException.ErrorType.CODE;
import static com.meizu.cloud.account.AccountException.ErrorType.INTENT;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.meizu.desktopbackup.BackupApplication;

import java.util.concurrent.TimeUnit;

public final class AuthTokenProvider {

    private static final String ACCOUNT_TYPE = "com.meizu.account";
    private static final String AUTH_TOKEN_TYPE = "basic";

    private static final String TAG = "MzAccountAuthor";

    /**
     * Shared by every instance; set only after a non-null token was obtained or through
     * setCachedToken.
     */
    private static String cachedToken;

    /**
     * Static and set to the application context by every constructor call, so requestToken has a
     * context once any instance exists.
     */
    private static Context context;

    private AuthTokenProvider() {
        context = BackupApplication.getAppContext();
    }

    /**
     * Returns a new instance on each call; since the cache is static, all instances share it.
     */
    public static AuthTokenProvider getInstance() {
        return new AuthTokenProvider();
    }

    public String getToken(boolean willInvalidToken) throws AccountException {
        Log.v(TAG, "execute start: willInvalidToken = " + willInvalidToken);
        String token = requestToken(willInvalidToken);
        Log.v(TAG, "execute end: result=" + (token != null));
        return token;
    }

    /**
     * Runs getToken only on subscription, on the subscriber's scheduler; an AccountException
     * thrown inside reaches the subscriber as onError through Flowable.create.
     */
    public Flowable<String> getTokenAsync(final boolean invalidateToken) {
        return Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                emitter.onNext(getToken(invalidateToken));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    public synchronized static boolean hasCachedToken() {
        return cachedToken != null;
    }

    public synchronized static void clearCachedToken() {
        cachedToken = null;
    }

    public synchronized static void setCachedToken(String token) {
        cachedToken = token;
    }

    private String requestToken(boolean invalidateToken) throws AccountException {
        // Cache hit only without invalidation: after one successful call, requestToken(false)
        // returns the cached token without calling AccountManager.
        if (!invalidateToken && hasCachedToken()) {
            return cachedToken;
        }

        if (invalidateToken) {
            clearCachedToken();
        }

        AccountManager accountManager = AccountManager.get(context);

        Account account = AccountInfoHelper.getAccount(context);
        // Without an account a placeholder named unknown is still passed, and whatever
        // AccountManager returns goes through the same branches below.
        Account checkedAccount = account == null ?
                new Account("unknown", ACCOUNT_TYPE) : account;

        Bundle options = new Bundle();
        if (invalidateToken) {
            // The flag also travels to the authenticator in the options bundle, beyond clearing
            // the local cache above.
            options.putBoolean("invalidateToken", true);
        }
        String authToken = null;
        Bundle result = null;
        AccountManagerFuture<Bundle> f = accountManager.getAuthToken(checkedAccount,
                AUTH_TOKEN_TYPE, options, null, null, null);
        try {
            // Any failure of the future, including the 30 second timeout or cancellation, becomes
            // a CODE exception with ERROR_FAILED and the cause's message.
            result = f.getResult(30L, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AccountException(CODE, ERROR_FAILED, e.getMessage());
        }
        if (f.isDone()) {
            // A token takes priority; otherwise an Intent is checked before an error message, and
            // a result with neither yields ERROR_UNKNOWN.
            if (result.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
            } else {
                if (result.containsKey(AccountManager.KEY_INTENT)) {
                    Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
                    throw new AccountException(INTENT, intent);
                } else if (result.containsKey(AccountManager.KEY_ERROR_MESSAGE)) {
                    throw new AccountException(CODE, ERROR_FAILED,
                            result.getString(AccountManager.KEY_ERROR_MESSAGE));

                } else {
                    throw new AccountException(CODE, ERROR_UNKNOWN, "unknown error from sdk");
                }
            }
        }
        // Also reached when the bundle holds KEY_AUTHTOKEN with a null value.
        if (authToken == null) {
            throw new AccountException(CODE, ERROR_FAILED, "Got null auth mzToken for scope: " + AUTH_TOKEN_TYPE);
        }
        // Only a non-null token is cached, so a later call without invalidation reuses it.
        setCachedToken(authToken);

        return authToken;
    }

}
