package com.peldalix.equalizerplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Ads between actions: the interstitial after MobCells declines, and the interval between ads. */
@RunWith(RobolectricTestRunner.class)
// Instrumented, so that the app's clock is the test's, which the looper moves on.
@Config(instrumentedPackages = "com.peldalix.equalizerplay")
public class AdManagerTest {

    private final Activity activity = MainActivityTest.launch();

    private int show() {
        final List<Integer> heard = new ArrayList<>();
        AdManager.showAd(activity, new AdManager.AdShowListener() {
            @Override
            public void showFinish(int code) {
                heard.add(code);
            }
        });
        // The listener must be called once, before showAd returns; a later or repeated call fails
        // here.
        assertEquals(1, heard.size());
        return heard.get(0);
    }

    @Test
    public void anAdClosesThenNoneUntilTheIntervalHasPassed() {
        // A phone's clock reads a date, not the few seconds from 1970 that the test's starts at.
        SystemClock.setCurrentTimeMillis(1_800_000_000_000L);
        // An interval of 60 seconds: after one ad closes, none shows at 59 seconds and one shows
        // at 60.
        AdManager.init(activity, "unit", 60);
        assertEquals(AdManager.CODE_AD_CLOSED, show());
        assertEquals(AdManager.CODE_AD_NOT_SHOWED, show());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(AdManager.CODE_AD_NOT_SHOWED, show());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(AdManager.CODE_AD_CLOSED, show());

        // A fresh init starts the interval again, so an ad shows at once even right after the last
        // one.
        AdManager.init(activity, "unit", 60);
        assertEquals(AdManager.CODE_AD_CLOSED, show());
        // An interval of 0 never holds an ad back.
        AdManager.init(activity, "unit", 0);
        assertEquals(AdManager.CODE_AD_CLOSED, show());
        assertEquals(AdManager.CODE_AD_CLOSED, show());
    }
}
