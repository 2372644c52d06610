/*
 * Decides, on each showAd call, whether to show an AdMob interstitial or a MobCells HView ad, and
 * reports the result to an optional AdShowListener. init must run first: it stores the Activity
 * and ad unit id, zeroes the counters and starts an interstitial load. showCellsAd then checks
 * whether the interstitial is ready, whether enough seconds have passed since the last close, and
 * how many interstitials have run, and hands its choice to MobCells.showHView. That callback then
 * shows the interstitial, records an HView close, or reports CODE_AD_NOT_SHOWED. One lazily built
 * instance holds the state, and the two show counters are static fields.
 */
package com.peldalix.equalizerplay;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mobcells.CellsMsg;
import com.mobcells.HViewListener;
import com.mobcells.MobCells;

public class AdManager {

    private static final String version = "1.0";
    private static AdManager adManager = null;
    /**
     * Both codes go to AdShowListener.showFinish and are also compared with the HViewListener
     * status code in showCellsAd.
     */
    public static final int CODE_AD_CLOSED = 10000;
    public static final int CODE_AD_NOT_SHOWED = 10001;
    private InterstitialAd interstitial = null;
    private AdShowListener adShowListener = null;
    /**
     * hviewShowNums counts closed HView ads; admobShowNums counts interstitials shown since the
     * last HView close. initAdManager zeroes both.
     */
    private static int admobShowNums = 0, hviewShowNums = 0;
    /**
     * Seconds since the epoch at the last close; 0 lets the first interval check pass.
     */
    private long showTime = 0;
    private Activity mContext;
    private String mAdmobid;
    /**
     * Kept as a string because it is handed to CellsMsg.getConfig as the last argument and then
     * parsed with Integer.parseInt.
     */
    private String intervalTime = "60";
    private boolean isAdmobLoaded = false;
    public interface AdShowListener{
    	public void showFinish(int code);
    }

    private static synchronized AdManager getInstance() {
        if (adManager == null) {
            adManager = new AdManager();
        }
        return adManager;
    }

    private void initAdManager(Activity context, String admobid) {
        mContext = context;
        mAdmobid = admobid;
        showTime = 0;
        admobShowNums = 0;
        hviewShowNums = 0;
    }

    private void setConetxt(Activity context, AdShowListener l){
        mContext = context;
        adShowListener = l;
    }

    private void setIntervalTime(int atime){
        intervalTime = atime + "";
    }

    private void adClosed(){
        showTime = System.currentTimeMillis() / 1000;
        if(adShowListener != null){
            adShowListener.showFinish(CODE_AD_CLOSED);
        }
    }

    private void adNotShowed(){
        if(adShowListener != null){
            adShowListener.showFinish(CODE_AD_NOT_SHOWED);
        }
    }

    private void loadAdmob() {
        interstitial = null;
        interstitial = new InterstitialAd(mContext);
        interstitial.setAdUnitId(CellsMsg.getConfig(mContext, "admobid", mAdmobid));
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Dropping the failed ad makes the next showCellsAd call start a fresh load.
                interstitial = null;
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Reloading first means a new interstitial is already loading before the caller is
                // told the ad closed.
                loadAdmob();
                adClosed();
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    private void showCellsAd(){
        isAdmobLoaded = false;
        boolean isShowHView = true;
        if(interstitial != null){
            if (interstitial.isLoaded() && CellsMsg.getConfig(mContext, "admob", "on").equals("on")) {
                isAdmobLoaded = true;
            }
        } else{
            // This load can't finish in time for the current call, so isAdmobLoaded stays false
            // and isShowHView stays true.
            loadAdmob();
        }

        long curTime = System.currentTimeMillis() / 1000;
        // Throttle: with showTime 1000 and an interval of 60, a call at second 1059 reports
        // CODE_AD_NOT_SHOWED and one at 1060 goes on.
        if(curTime - showTime >= Integer.parseInt(CellsMsg.getConfig(mContext, "adinterval", intervalTime))){
            // Before any HView has closed, the interstitial may be used getNumBeforeHView times in
            // a row, afterwards getNumAfterHView times; once admobShowNums reaches that limit
            // isShowHView stays true.
            if (hviewShowNums < 1) {
                if(isAdmobLoaded && admobShowNums < CellsMsg.getNumBeforeHView()){
                    isShowHView = false;
                }
            } else {
                if(isAdmobLoaded && admobShowNums < CellsMsg.getNumAfterHView()){
                    isShowHView = false;
                }
            }

            MobCells.showHView(mContext, isShowHView, new HViewListener(){

                @Override
                public void onFinish(int statusCode) {
                    if(statusCode == CODE_AD_NOT_SHOWED){
                        if(isAdmobLoaded){
                            admobShowNums++;
                            // The listener hears about this ad later, from onAdClosed through
                            // adClosed, not here.
                            interstitial.show();
                        } else{
                            adNotShowed();
                        }

                    } else if (statusCode == CODE_AD_CLOSED){
                        hviewShowNums ++;
                        // An HView close starts a new run of interstitials.
                        admobShowNums = 0;
                        adClosed();
                    } else{
                        adNotShowed();
                    }
                }

            });
        } else{
            adNotShowed();
        }
    }

    public static void showAd(Activity context){
    	showAd(context, null);
    }
    
    public static void showAd(Activity context, AdShowListener l){
        getInstance().setConetxt(context, l);
        getInstance().showCellsAd();
    }

    public static void init(Activity context, String admobid){
        getInstance().initAdManager(context, admobid);
        getInstance().loadAdmob();
    }

    public static void init(Activity context, String admobid, int adIntervalTime){
        // init leaves intervalTime alone, so the value set here persists.
        getInstance().setIntervalTime(adIntervalTime);
        init(context, admobid);
    }
}
