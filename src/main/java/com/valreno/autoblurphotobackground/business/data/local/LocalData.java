/*
 * Keeps app settings, counters and two cached objects in the default SharedPreferences behind one
 * lazily created LocalData. Simple flags and counts are read straight from preferences with fixed
 * defaults. Writes go through apply(), which updates the in-memory preferences at once and
 * persists to disk in the background. The blur configuration and the subscription package list are
 * also held in static fields. Their setters fill the field and store Gson JSON, and their getters
 * return the field when set, otherwise parse the stored JSON once and keep the result.
 */
package com.valreno.autoblurphotobackground.business.data.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valreno.autoblurphotobackground.business.model.BlurBackgroundConfiguration;
import com.revenuecat.purchases.Package;

import java.util.List;

public class LocalData {
    public static final String WEB_EXTRA_URL = "web_url";
    public static final String WEB_EXTRA_TITLE = "web_title";
    public static final String RESULT_EXTRA_URI = "result_uri";

    private static LocalData instance;
    /**
     * Static cache shared by every caller; null means the stored JSON has not been read yet.
     */
    private static BlurBackgroundConfiguration configuration;
    private static List<Package> subscriptionProducts;
    private final SharedPreferences sharedPreferences;

    private LocalData(Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Synchronized and rechecks null, so callers that both saw null in getInstance still end up
     * with one LocalData.
     */
    private static synchronized void createInstance(Context application) {
        if (instance == null) instance = new LocalData(application);
    }

    /**
     * Only the context passed on the first call is used; later calls return the existing instance
     * whatever context they pass.
     */
    public static LocalData getInstance(Context application) {
        if (instance == null) createInstance(application);
        return instance;
    }

    public void setConfiguration(BlurBackgroundConfiguration configuration) {
        LocalData.configuration = configuration;
        String json = new Gson().toJson(configuration);
        this.sharedPreferences.edit().putString("bgr_configuration", json).apply();
    }

    /**
     * Missing or empty JSON, or JSON that Gson cannot parse, gives a new default configuration
     * that is cached but not written back to preferences.
     */
    public BlurBackgroundConfiguration getConfiguration() {
        if (LocalData.configuration == null) {
            String json = this.sharedPreferences.getString("bgr_configuration", "");
            if (json == null || json.equals("")) LocalData.configuration = new BlurBackgroundConfiguration();
            else {
                try {
                    LocalData.configuration = new Gson().fromJson(json, BlurBackgroundConfiguration.class);
                } catch (Exception e) {
                    LocalData.configuration = new BlurBackgroundConfiguration();
                }
            }
        }
        return LocalData.configuration;
    }

    public int getDownloads() { return this.sharedPreferences.getInt("image_downloads", 0); }

    /**
     * An absent key counts as 0, so the first call stores 1; a stored 4 becomes 5.
     */
    public void incrementDownloads() {
        int downloads = getDownloads() + 1;
        this.sharedPreferences.edit().putInt("image_downloads", downloads).apply();
    }

    public int getAppOpens() { return this.sharedPreferences.getInt("app_opens", 0); }

    public void incrementAppOpens() {
        int opens = getAppOpens() + 1;
        this.sharedPreferences.edit().putInt("app_opens", opens).apply();
    }

    public boolean getRateDone() { return this.sharedPreferences.getBoolean("rate_done", false); }

    public void setRateDone(boolean rateDone) { this.sharedPreferences.edit().putBoolean("rate_done", rateDone).apply(); }

    public boolean getConfettiDone() { return this.sharedPreferences.getBoolean("confetti_done", false); }

    public void setConfettiDone(boolean confettiDone) { this.sharedPreferences.edit().putBoolean("confetti_done", confettiDone).apply(); }

    public boolean getPolicyAgree() { return this.sharedPreferences.getBoolean("policy_agree", false); }

    public void setPolicyAgree(boolean policyAgree) { this.sharedPreferences.edit().putBoolean("policy_agree", policyAgree).apply(); }

    public int getNavigations() { return this.sharedPreferences.getInt("app_navigations", 0); }

    public void incrementNavigations() {
        int navigations = getNavigations() + 1;
        this.sharedPreferences.edit().putInt("app_navigations", navigations).apply();
    }

    /**
     * The TypeToken passes the full List<Package> type to Gson, which the erased List class alone
     * would not carry.
     */
    public void setSubscriptionProducts(List<Package> products) {
        LocalData.subscriptionProducts = products;
        String json = new Gson().toJson(products, new TypeToken<List<Package>>(){}.getType());
        this.sharedPreferences.edit().putString("subscriptionProducts", json).apply();
    }

    /**
     * When no JSON is stored or parsing throws, returns null without caching, so the next call
     * reads the stored JSON again.
     */
    public List<Package> getSubscriptionProducts() {
        if (LocalData.subscriptionProducts == null) {
            String json = this.sharedPreferences.getString("subscriptionProducts", null);
            if (json == null) return null;
            try {
                LocalData.subscriptionProducts = new Gson().fromJson(json, new TypeToken<List<Package>>(){}.getType());
            } catch (Exception e) {
                return null;
            }
        }
        return LocalData.subscriptionProducts;
    }

    /**
     * The boxed argument is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public void setIsPremium(Boolean isPremium) { this.sharedPreferences.edit().putBoolean("is_premium", isPremium).apply(); }

    public boolean getIsPremium() { return this.sharedPreferences.getBoolean("is_premium", false); }
}
