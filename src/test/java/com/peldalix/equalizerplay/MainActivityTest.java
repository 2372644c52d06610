/*
 * Runs each job of the main screen through a MainActivity started by the launcher, and checks the
 * views, the saved "settings" preferences, the audio effects and the started activities. The
 * static helpers launch, touch, turn and assertFrontShown are shared with the widget and flip
 * tests in other packages. Most steps dispatch a MotionEvent or click and then drain the main
 * looper with idle, so posted work has run before anything is asserted. Private fields are read by
 * name through reflection: equalizer, bassBoost, stereo and visualizer.
 */
package com.peldalix.equalizerplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalix.equalizerplay.beans.EQValues;
import com.peldalix.equalizerplay.widget.VerticalSeekBar;

import device.Launcher;

import java.security.Permission;
import java.util.Arrays;

import media.music.volume.equalizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

/** Each job of the main screen, from the launcher as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    /**
     * Starts the main entry point and casts the controller's activity, so a launcher resolving to
     * another activity fails here with a ClassCastException.
     */
    public static MainActivity launch() {
        return (MainActivity) Launcher.start(Intent.ACTION_MAIN).get();
    }

    static void idle() {
        // Runs every task already posted to the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The activity's own effect: "equalizer", "bassBoost" or "stereo". */
    static <T extends AudioEffect> T effect(MainActivity activity, String name) {
        // The cast to T is unchecked, so a wrong type argument only fails where the result is
        // used.
        return ReflectionHelpers.getField(activity, name);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are the same instant, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch, so views must not keep a reference to
        // it.
        event.recycle();
    }

    /** Turns a knob from one sweep to another in steps of 20 degrees, its arc starting at 130. */
    public static void turn(View knob, int fromSweep, int toSweep) {
        // The radius is 0.6 of the smaller half-size, which keeps every point well inside the
        // knob: on a 200 by 200 knob that is 60 pixels from the centre.
        float cx = knob.getWidth() / 2f, cy = knob.getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.6f;
        touch(knob, MotionEvent.ACTION_DOWN, cx, cy);
        // The sign of the step sets the direction of travel, so turning down from 280 to 140 walks
        // 280, 260 and so on.
        int step = toSweep > fromSweep ? 20 : -20;
        for (int sweep = fromSweep; ; sweep += step) {
            // An overshoot is clamped onto the target. Turning from 0 to 70 visits 0, 20, 40 and
            // 60, then 80 becomes 70, and the loop ends there.
            if (step > 0 ? sweep > toSweep : sweep < toSweep) {
                sweep = toSweep;
            }
            // The sweep is counted from 130 degrees. Screen y grows downward, so that start point
            // sits below and left of the centre.
            double angle = Math.toRadians(130 + sweep);
            touch(knob, MotionEvent.ACTION_MOVE, cx + r * (float) Math.cos(angle), cy + r * (float) Math.sin(angle));
            if (sweep == toSweep) {
                break;
            }
        }
        // Lifting at the centre ends the gesture without adding another angle.
        touch(knob, MotionEvent.ACTION_UP, cx, cy);
    }

    /** Drags a band slider's thumb to the top (0) or the bottom (1) of its track. */
    static void slide(View slider, int end) {
        // The move goes to y = end × height: 0 is the top edge of the track and 1 is the bottom
        // edge.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, end * slider.getHeight());
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 2f, end * slider.getHeight());
    }

    /** The front face (volume knob) or the back face (band sliders) is the one shown. */
    public static void assertFrontShown(MainActivity activity, boolean front) {
        // isShown also needs every ancestor to be visible, so this tells which face is on screen,
        // not just the slider's own visibility.
        assertEquals(front, activity.findViewById(R.id.volumnBar).isShown());
        assertEquals(!front, activity.findViewById(R.id.eqSeekbar60).isShown());
    }

    @Test
    public void launcherStartsTheFrontFace() {
        MainActivity activity = launch();
        assertFrontShown(activity, true);
        assertTrue(activity.findViewById(R.id.play).isShown());
    }

    @Test
    public void savedPresetIsAppliedOnFirstFocus() {
        // commit writes synchronously, so preset 3 is stored before the activity reads it on
        // launch.
        context.getSharedPreferences("settings", 0).edit().putInt("preset", 3).commit();
        MainActivity activity = launch();
        assertEquals("Dance", text(activity, R.id.presetSoundEffectName));
        int[] labels = {R.id.eq60Text, R.id.eq230Text, R.id.eq910Text, R.id.eq36kText, R.id.eq14kText};
        int[] sliders = {R.id.eqSeekbar60, R.id.eqSeekbar230, R.id.eqSeekbar910, R.id.eqSeekbar36k, R.id.eqSeekbar14k};
        int[][] bands = {EQValues.se60Hz, EQValues.se230Hz, EQValues.se910Hz, EQValues.se3600Hz, EQValues.se14000Hz};
        Equalizer equalizer = effect(activity, "equalizer");
        for (int band = 0; band < 5; band++) {
            // Column 3 of each band table holds preset 3's level for that band.
            int value = bands[band][3];
            assertEquals(String.valueOf(value), text(activity, labels[band]));
            // Progress maps a level of 15 to 0 (top) and -15 to 1 (bottom). For example, a level
            // of 5 gives 10/30, about 0.333.
            assertEquals((15 - value) / 30f, ((VerticalSeekBar) activity.findViewById(sliders[band])).getProgress(), 1e-4);
            // Band levels are in millibels, hence the factor of 100.
            assertEquals(value * 100, equalizer.getBandLevel((short) band));
        }
    }

    @Test
    public void volumeKnobStartsAtTheVolumeAndSetsIt() {
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting at full volume puts the knob at its full sweep of 280 when the screen opens.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        MainActivity activity = launch();
        // From the full sweep of 280 a turn is taken up; from 0 the first steps would be refused.
        turn(activity.findViewById(R.id.volumnBar), 280, 140);
        // 140 of 280 is half the sweep. With a maximum of 15, Math.round(7.5f) gives 8.
        assertEquals(Math.round(max * 0.5f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void bassAndStereoKnobsSetTheEffectStrengths() {
        MainActivity activity = launch();
        // The bass knob's half sweep gives a BassBoost strength of 500 out of its range of 1000.
        // The stereo knob's quarter sweep, 70 of 280, gives a Virtualizer strength of 250.
        turn(activity.findViewById(R.id.vbBass), 0, 140);
        turn(activity.findViewById(R.id.vbStereo), 0, 70);
        assertEquals(500, MainActivityTest.<BassBoost>effect(activity, "bassBoost").getRoundedStrength());
        assertEquals(250, MainActivityTest.<Virtualizer>effect(activity, "stereo").getRoundedStrength());
    }

    @Test
    public void bandSliderSetsItsLabelTheNameAndTheLevel() {
        MainActivity activity = launch();
        // Top of the track reads +15 (1500 mB) and bottom reads -15 (-1500 mB). Moving any slider
        // by hand renames the preset to Custom.
        slide(activity.findViewById(R.id.eqSeekbar60), 0);
        slide(activity.findViewById(R.id.eqSeekbar14k), 1);
        assertEquals("15", text(activity, R.id.eq60Text));
        assertEquals("-15", text(activity, R.id.eq14kText));
        assertEquals("Custom", text(activity, R.id.presetSoundEffectName));
        assertEquals(1500, MainActivityTest.<Equalizer>effect(activity, "equalizer").getBandLevel((short) 0));
        assertEquals(-1500, MainActivityTest.<Equalizer>effect(activity, "equalizer").getBandLevel((short) 4));
    }

    @Test
    public void presetListShowsThePresetsAndAppliesTheOneClicked() {
        MainActivity activity = launch();
        // Opening the preset list also shows the mask behind it.
        click(activity, R.id.prestSoundEffect);
        ListView list = activity.findViewById(R.id.prsetEQList);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mask).getVisibility());
        assertEquals(EQValues.soundEffect.length, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals(EQValues.soundEffect[i], list.getItemAtPosition(i));
        }
        // Position 6 and id 6 are passed as a tap on that row would pass them. Row 6 is Metal, and
        // its index is what gets saved under "preset".
        list.performItemClick(list.getChildAt(6), 6, 6);
        idle();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Metal", text(activity, R.id.presetSoundEffectName));
        assertEquals(String.valueOf(EQValues.se910Hz[6]), text(activity, R.id.eq910Text));
        assertEquals(6, context.getSharedPreferences("settings", 0).getInt("preset", -1));
    }

    @Test
    public void maskClosesThePresetPanelAndItStaysShutWithTheEqualizerOff() {
        MainActivity activity = launch();
        click(activity, R.id.prestSoundEffect);
        // The mask's click closes the panel. Once the equalizer is switched off, the preset button
        // does nothing.
        click(activity, R.id.mask);
        assertEquals(View.GONE, activity.findViewById(R.id.prsetEQList).getVisibility());
        click(activity, R.id.ivToggle);
        click(activity, R.id.prestSoundEffect);
        assertEquals(View.GONE, activity.findViewById(R.id.prsetEQList).getVisibility());
    }

    @Test
    public void equalizerSwitchTurnsTheEffectsOffAndBack() {
        MainActivity activity = launch();
        // The first 60 Hz band is raised to the top first, giving 1500, so the switch-off can be
        // seen to replace it with Normal's level.
        slide(activity.findViewById(R.id.eqSeekbar60), 0);
        click(activity, R.id.ivToggle);
        Equalizer equalizer = effect(activity, "equalizer");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shadow).getVisibility());
        assertEquals(R.drawable.ic_toggle_off,
                shadowOf(((ImageView) activity.findViewById(R.id.ivToggle)).getDrawable()).getCreatedFromResId());
        assertFalse(equalizer.getEnabled() || effect(activity, "bassBoost").getEnabled() || effect(activity, "stereo").getEnabled());
        // Normal's 60 Hz level, and the disabled slider and knob do not move.
        assertEquals(EQValues.se60Hz[0] * 100, equalizer.getBandLevel((short) 0));
        // While off, the slider and the knob ignore touches: the label stays at 15 and the bass
        // strength stays at 0.
        slide(activity.findViewById(R.id.eqSeekbar60), 1);
        turn(activity.findViewById(R.id.vbBass), 0, 140);
        assertEquals("15", text(activity, R.id.eq60Text));
        assertEquals(0, MainActivityTest.<BassBoost>effect(activity, "bassBoost").getRoundedStrength());

        click(activity, R.id.ivToggle);
        assertEquals(View.GONE, activity.findViewById(R.id.shadow).getVisibility());
        assertTrue(equalizer.getEnabled() && effect(activity, "bassBoost").getEnabled() && effect(activity, "stereo").getEnabled());
        // Switching back on restores the hand-set 1500, not Normal's level.
        assertEquals(1500, equalizer.getBandLevel((short) 0));
    }

    @Test
    public void playOpensTheMusicPlayerAndHidesWhileMusicPlays() {
        // The controller is kept so the activity can be paused and resumed later in the test.
        ActivityController<?> controller = Launcher.start(Intent.ACTION_MAIN);
        MainActivity activity = (MainActivity) controller.get();
        click(activity, R.id.play);
        assertEquals(MediaStore.INTENT_ACTION_MUSIC_PLAYER, shadowOf(activity).getNextStartedActivity().getAction());
        // Music is marked active before the pause and resume, so the resume can see it and hide
        // the play button.
        shadowOf(audio).setIsMusicActive(true);
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void minimiseSendsTheAppToTheBackground() {
        MainActivity activity = launch();
        click(activity, R.id.ivMin);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void quitSavesNormalHidesTheNotificationAndAsksForARating() {
        // Preset 3 is stored first, so reading 0 afterwards shows that quitting saved Normal.
        context.getSharedPreferences("settings", 0).edit().putInt("preset", 3).commit();
        MainActivity activity = launch();
        click(activity, R.id.ivQuit);
        assertEquals(0, context.getSharedPreferences("settings", 0).getInt("preset", -1));
        assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The rating prompt is up while the activity keeps running; only the negative answer
        // finishes it.
        assertTrue(prompt.isShowing());
        assertFalse(activity.isFinishing());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressOnQuitSavesNormalAndEndsTheProcess() {
        context.getSharedPreferences("settings", 0).edit().putInt("preset", 3).commit();
        MainActivity activity = launch();
        SecurityManager before = System.getSecurityManager();
        // This manager allows every permission, so the previous manager can still be put back. It
        // turns System.exit into a SecurityException that carries the exit status, so the exit
        // does not end the test run.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.findViewById(R.id.ivQuit).performLongClick();
            // This line is reached only if the long click returned without asking to exit.
            fail("System.exit was not asked for");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored whatever happened inside the try.
            System.setSecurityManager(before);
        }
        // Normal was saved, and the notification cleared, before the exit was asked for.
        assertEquals(0, context.getSharedPreferences("settings", 0).getInt("preset", -1));
        assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void backKeyAsksForARatingAndEitherAnswerGoesToTheBackground() {
        // Each answer gets a fresh activity, so one run's dialog and task state cannot leak into
        // the other.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            MainActivity activity = launch();
            // A down and an up make the full key press the activity expects.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // Pressing back alone does not leave; only an answer to the prompt sends the task
            // back.
            assertFalse(shadowOf(activity).isTaskMovedToBack());
            dialog.getButton(button).performClick();
            idle();
            assertTrue(shadowOf(activity).isTaskMovedToBack());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void aSecondScreenFinishesTheFirst() {
        MainActivity first = launch();
        MainActivity second = launch();
        // Launching a second main screen finishes the first one.
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
    }

    @Test
    public void pauseReleasesTheVisualizerAndDestroyReleasesTheEffects() {
        ActivityController<?> controller = Launcher.start(Intent.ACTION_MAIN);
        MainActivity activity = (MainActivity) controller.get();
        // The first Visualizer is kept so its release can be checked after the pause.
        Visualizer first = ReflectionHelpers.getField(activity, "visualizer");
        controller.pause();
        // A released Visualizer throws IllegalStateException on use, which is how the release on
        // pause shows.
        assertThrows(IllegalStateException.class, first::getCaptureSize);
        controller.resume();
        Visualizer next = ReflectionHelpers.getField(activity, "visualizer");
        assertNotSame(first, next);
        // Resuming creates a new, enabled Visualizer in place of the released one.
        assertTrue(next.getEnabled());

        controller.pause().stop().destroy();
        for (String name : new String[]{"equalizer", "bassBoost", "stereo"}) {
            // After destroy, all three effects are released, so hasControl throws.
            assertThrows(IllegalStateException.class, effect(activity, name)::hasControl);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void waveformCaptureIsDrawnAndReplacedByTheNext() {
        MainActivity activity = launch();
        View view = activity.findViewById(R.id.visualizerView);
        Visualizer visualizer = ReflectionHelpers.getField(activity, "visualizer");
        ShadowVisualizer shadow = (ShadowVisualizer) org.robolectric.shadow.api.Shadow.extract(visualizer);
        // high is a quarter of the way down and low is three quarters; a pixel left blank reads as
        // 0.
        int x = view.getWidth() / 2, high = view.getHeight() / 4, low = view.getHeight() * 3 / 4;
        assertEquals(0, pixel(view, x, high));

        // A flat capture of 192 (unsigned) is drawn at h/2 − 64·(h/2)/128 = h/4, so the line
        // crosses high. A capture of 64 lands at 3h/4, crossing low.
        capture(shadow, (byte) 192);
        assertNotEquals(0, pixel(view, x, high));
        assertEquals(0, pixel(view, x, low));

        capture(shadow, (byte) 64);
        assertEquals(0, pixel(view, x, high));
        assertNotEquals(0, pixel(view, x, low));
    }

    private static void capture(ShadowVisualizer shadow, byte level) {
        // Every capture from the source fills the whole buffer with one level, which gives a flat
        // line.
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                Arrays.fill(waveform, level);
                return Visualizer.SUCCESS;
            }
        });
        shadow.triggerDataCapture();
        // The capture's callback and the redraw it asks for are posted, so the looper is drained
        // before pixels are read.
        idle();
    }

    private static int pixel(View view, int x, int y) {
        // Each call draws the view into a new transparent bitmap, so only the current capture can
        // mark a pixel.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
