/*
 * Keeps the saved accounts as one JSON map from address to account in the default
 * SharedPreferences, mirrored in a static ConcurrentHashMap filled from preferences on first read.
 * Every save or remove edits the cached map and then rewrites the whole JSON.
 */
package com.obbefen.mv510.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.obbefen.mv510.app.AppMV510;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountUtils {
    private static final String TAG = "AccountUtils";

    private static final String ACCOUNTS_SP_KEY = "ACCOUNTS_SP_KEY";

    private static final Gson GSON;

    private static final Map<String, SimpleAccount> ACCOUNTS;


    static {
        // Only fields marked @Expose are written and read, so other SimpleAccount fields are not
        // persisted.
        GSON = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create();
        ACCOUNTS = new ConcurrentHashMap<>();
    }


    /**
     * Checks preferences, not the cache; false after the last account is removed, since
     * saveAccounts then deletes the key.
     */
    public static boolean hasAccounts() {
        return PreferenceManager.getDefaultSharedPreferences(AppMV510.getContext())
                .contains(ACCOUNTS_SP_KEY);
    }

    /**
     * Returns the shared cache itself, so puts and removes by callers change it directly.
     */
    private static Map<String, SimpleAccount> readAccounts() {
        // Double-checked load: only the first caller that sees an empty cache parses the JSON.
        // While nothing is stored the cache stays empty, so every call reads preferences again.
        if (ACCOUNTS.isEmpty()) {
            synchronized (ACCOUNTS) {
                if (ACCOUNTS.isEmpty()) {
                    String accountsJson = PreferenceManager.getDefaultSharedPreferences(AppMV510.getContext())
                            .getString(ACCOUNTS_SP_KEY, null);
                    if (TextUtils.isEmpty(accountsJson))
                        return ACCOUNTS;
                    try {
                        Type type = new TypeToken<Map<String, SimpleAccount>>() {
                        }.getType();
                        Map<String, SimpleAccount> cacheAccounts = GSON.fromJson(accountsJson, type);
                        if (cacheAccounts == null)
                            return ACCOUNTS;
                        ACCOUNTS.putAll(cacheAccounts);
                    } catch (Exception e) {
                        // unreadable stored json is ignored
                    }
                }
            }
        }
        return ACCOUNTS;
    }

    private static void saveAccounts(Map<String, SimpleAccount> accounts) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(AppMV510.getContext()).edit();
        try {
            if (accounts == null || accounts.isEmpty()) {
                editor.remove(ACCOUNTS_SP_KEY);
            } else {
                String accountsJson = GSON.toJson(accounts);
                editor.putString(ACCOUNTS_SP_KEY, accountsJson);
            }
            // apply updates the in-memory preferences at once and writes to disk asynchronously.
            editor.apply();
        } catch (Exception ignore) {
        }
    }

    public static SimpleAccount getAccount(String address) {
        return readAccounts().get(address);
    }

    public static Collection<SimpleAccount> getAccounts() {
        // A live view of the cache that reflects later saves and removals.
        return readAccounts().values();
    }

    public static void saveAccount(SimpleAccount account) {
        if (account != null) {
            Map<String, SimpleAccount> accounts = readAccounts();
            // Keyed by address, so saving an account with a known address replaces the stored one.
            accounts.put(account.getAddress(), account);
            saveAccounts(accounts);
        }
    }

    public static void removeAccount(SimpleAccount account) {
        if (account != null) {
            Map<String, SimpleAccount> accounts = readAccounts();
            accounts.remove(account.getAddress());
            saveAccounts(accounts);
        }
    }
}
