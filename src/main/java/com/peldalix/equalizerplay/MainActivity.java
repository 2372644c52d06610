/*
 * Runs the app's single screen, which controls global audio effects and the music stream volume. A
 * 3D flip view holds two faces: the front has a volume knob, bass and stereo knobs and a live
 * waveform, and the back has five band sliders and a preset list. The equalizer, bass boost,
 * virtualizer and visualizer are all opened on audio session 0 and shared by every handler.
 * Sliders, presets and knobs write straight into those effects, and the chosen preset index is
 * saved to SharedPreferences and reapplied on first window focus. The visualizer is rebuilt on
 * each resume and released on each pause, while the other three effects live until onDestroy.
 */
package com.peldalix.equalizerplay;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coding.rotate3d.Rotate3DView;
import com.peldalix.equalizerplay.beans.EQValues;
import com.peldalix.equalizerplay.beans.PresetEQAdapter;
import com.peldalix.equalizerplay.widget.VerticalSeekBar;
import com.peldalix.equalizerplay.widget.VisualizerView;
import com.peldalix.equalizerplay.widget.VolumnBar;
import com.mobcells.CellsView;
import com.mobcells.MobCells;
import com.umeng.analytics.MobclickAgent;

import media.music.volume.equalizer.R;

import rate.mobcells.Rate;
import rate.mobcells.SSButtonPressListener;

public class MainActivity extends Activity {

    /**
     * Last created instance; onCreate uses it to finish an older instance so only one screen stays
     * alive.
     */
    private static MainActivity mainActivity = null;
    /**
     * Makes onWindowFocusChanged apply the saved preset only once per instance.
     */
    private boolean isFirstStart = true;

    private CellsView cellsView;
    private int maxVolumn;
    private int curVolumn;
    /**
     * Lower end of the equalizer's band level range in millibels, read once in initViews; the
     * slider and preset conversions all scale into this range.
     */
    private short minEQLevel;
    private short maxEQLevel;

    // 保存用户的各种设置的
    private SharedPreferences settings;

    // virtualizer part
    private LinearLayout virtualizerContainer = null;
    private RelativeLayout equalizerContainer = null;
    private VolumnBar volumnBar = null;
    private VolumnBar vbBass = null;
    private VolumnBar vbStereo = null;
    private VerticalSeekBar eq60Hz = null;
    private VerticalSeekBar eq230Hz = null;
    private VerticalSeekBar eq910Hz = null;
    private VerticalSeekBar eq3600Hz = null;
    private VerticalSeekBar eq14000Hz = null;
    private TextView eq60HzText = null;
    private TextView eq230HzText = null;
    private TextView eq910HzText = null;
    private TextView eq3600HzText = null;
    private TextView eq14000HzText = null;
    private ImageView playBtn = null;
    private VisualizerView visualizerView = null;
    private Visualizer visualizer = null;

    private AudioManager audioMananger = null;
    private Equalizer equalizer = null;
    /**
     * Read from settings on each resume; false makes the page switches toggle visibility instead
     * of running the flip.
     */
    private boolean flipAnimationEnable = true;

    // equalizer part
    private TextView presetSoundEffectName = null;
    private ListView presetEQList = null;
    private ImageView mask = null;
    private boolean isPresetListShow = false;
    private ImageView shadow = null;
    /**
     * Gates the preset panel and drives the toggle button; changed only through
     * setEqualizerEnable.
     */
    private boolean isEqualizerEnable = true;
    private ImageView ivToggle = null;

    // other
    private BassBoost bassBoost = null;
    /**
     * Virtualizer effect driven by the stereo knob.
     */
    private Virtualizer stereo = null;
    private ImageView ivQuit = null;
    private Rotate3DView rotate3dView = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A second launch finishes the earlier activity before taking over the static reference.
        if (mainActivity != null) {
            mainActivity.finish();
        }
        mainActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 音效名称
        EQValues.soundEffect = new String[]{
                getString(R.string.eqvalue_normal),
                getString(R.string.eqvalue_hiphop),
                getString(R.string.eqvalue_rock),
                getString(R.string.eqvalue_dance),
                getString(R.string.eqvalue_popular),
                getString(R.string.eqvalue_latin),
                getString(R.string.eqvalue_metal),
                getString(R.string.eqvalue_classical),
                getString(R.string.eqvalue_flat),
        };

        // Views, effects and listeners are all set up before the first resume, which relies on
        // audioMananger and cellsView already existing.
        initViews(this);
    }

    private void initViews(Context context) {
        // 卷轴布局对象
        rotate3dView = findViewById(R.id.rotate3dView);
        // Both pages are inflated with no parent and handed to the flip view as its front and
        // back.
        virtualizerContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_virtualizer, null);
        equalizerContainer = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_equalizer, null);
        // The ad view is added only once, into the front page's container.
        if (cellsView == null) {
            cellsView = new CellsView(this);
            LinearLayout linearLayout = virtualizerContainer.findViewById(R.id.layout);
            linearLayout.addView(cellsView);
        }
        rotate3dView.setFrontView(virtualizerContainer);
        rotate3dView.setBackView(equalizerContainer);
        rotate3dView.setPivot(Rotate3DView.RotatePivot.yPivot);
        rotate3dView.setDepthZ(500);
        rotate3dView.setAnimationDuration(300);

        audioMananger = (AudioManager) getSystemService(AUDIO_SERVICE);

        // 初始化均衡器
        equalizer = new Equalizer(0, 0);
        // 使能均衡器
        equalizer.setEnabled(true);
        // Level range of the device equalizer, for example -1500 to 1500 millibels;
        // caculateEQLevel and the slider listener map onto it, so it must be read before any
        // preset is applied.
        minEQLevel = equalizer.getBandLevelRange()[0];
        maxEQLevel = equalizer.getBandLevelRange()[1];
        maxVolumn = audioMananger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        curVolumn = audioMananger.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Session 0 attaches the effect to the global output mix rather than to one player, as the
        // equalizer above does.
        bassBoost = new BassBoost(0, 0);
        if (bassBoost.getStrengthSupported()) {
            // Writes back the current rounded strength so the effect starts at a known value that
            // the knob in initSoundEffectViews then reads.
            short currBassStrength = bassBoost.getRoundedStrength();
            bassBoost.setStrength(currBassStrength);
        }
        stereo = new Virtualizer(0, 0);
        if (stereo.getStrengthSupported()) {
            short currStereo = stereo.getRoundedStrength();
            stereo.setStrength(currStereo);
        }

        initSoundEffectViews(context);
        initVirtualizerView(context);
        initEqualizerViews(context);

        ivQuit = findViewById(R.id.ivQuit);
        ivQuit.setOnLongClickListener(new OnQuitLongClickListener());
    }

    /**
     * Posts an ongoing, non-cancellable notification whose tap reopens this activity.
     */
    private void showNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(context, getPackageName())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.notifi_name))
                .setContentText(getString(R.string.notifi_name))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, 1, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        // From Android O a notification needs a channel; the channel id is the package name, the
        // same id given to the builder, and sound and vibration are turned off on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getPackageName(), "Equalizer", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
            // Id 1 means a repeat call replaces the existing notification rather than adding a
            // second one.
            notificationManager.notify(1, notification);
        } else {
            notificationManager.notify(1, notification);
        }
    }

    private void hideNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes every notification from this app, not only id 1.
        notificationManager.cancelAll();
    }

    /**
     * Configures the three rotary knobs with a 130 degree start and a 280 degree sweep, and seeds
     * each from the current system value.
     */
    private void initSoundEffectViews(Context context) {
        volumnBar = findViewById(R.id.volumnBar);
        vbBass = findViewById(R.id.vbBass);
        vbStereo = findViewById(R.id.vbStereo);
        volumnBar.setInvalidateProgressRes(R.drawable.eq_vl_seekbar_volume_bg);
        volumnBar.setValidateProgressRes(R.drawable.eq_vl_seekbar_volume_progress);
        volumnBar.setNormalButtonRes(R.drawable.eq_vl_seekbar_volume);
        volumnBar.setPressedButtonRes(R.drawable.eq_vl_seekbar_volume_pressed);
        volumnBar.setIndicatorRes(R.drawable.eq_vl_seekbar_volume_indicator);
        volumnBar.setStartAngle(130);
        volumnBar.setMaxSweepAngle(280);
        // Maps the stream volume onto 0..1, for example 7 of 15 gives about 0.467.
        volumnBar.setProgress(((float) curVolumn) / maxVolumn);
        volumnBar.setEnable(true);
        volumnBar.setOnVolumnBarRotatedListener(new OnVolumnChangeListener());

        vbBass.setInvalidateProgressRes(R.drawable.vbequalizer_bg);
        vbBass.setValidateProgressRes(R.drawable.vbequalizer_progress);
        vbBass.setNormalButtonRes(R.drawable.vbequalizer_button);
        vbBass.setPressedButtonRes(R.drawable.vbequalizer_button_pressed);
        vbBass.setIndicatorRes(R.drawable.vbequalizer_indicator);
        vbBass.setInvalidateIndicatorRes(R.drawable.vbequalizer_indicator_disable);
        vbBass.setStartAngle(130);
        vbBass.setMaxSweepAngle(280);
        float bassProgress = 0;
        if (bassBoost.getStrengthSupported()) {
            // Strength runs 0..1000, so 600 becomes 0.6; an unsupported effect leaves the knob at
            // 0.
            bassProgress = ((float) bassBoost.getRoundedStrength()) / 1000;
        }
        vbBass.setProgress(bassProgress);
        vbBass.setEnable(true);
        vbBass.setOnVolumnBarRotatedListener(new OnBassBootChangeListener());

        vbStereo.setInvalidateProgressRes(R.drawable.vbequalizer_bg);
        vbStereo.setValidateProgressRes(R.drawable.vbequalizer_progress);
        vbStereo.setNormalButtonRes(R.drawable.vbequalizer_button);
        vbStereo.setPressedButtonRes(R.drawable.vbequalizer_button_pressed);
        vbStereo.setIndicatorRes(R.drawable.vbequalizer_indicator);
        vbStereo.setInvalidateIndicatorRes(R.drawable.vbequalizer_indicator_disable);
        vbStereo.setStartAngle(130);
        vbStereo.setMaxSweepAngle(280);
        float stereoProgress = 0;
        if (stereo.getStrengthSupported()) {
            stereoProgress = ((float) stereo.getRoundedStrength()) / 1000;
        }
        vbStereo.setProgress(stereoProgress);
        vbStereo.setEnable(true);
        vbStereo.setOnVolumnBarRotatedListener(new OnStereoChangeListener());

    }

    /**
     * Builds a new visualizer that feeds waveform bytes to the custom view; onResume calls it
     * again each time.
     */
    private void initVirtualizerView(Context context) {
        playBtn = findViewById(R.id.play);
        visualizerView = findViewById(R.id.visualizerView);

        // 初始化音频视觉产生类
        visualizer = new Visualizer(0);
        // Capture size may only be changed while the visualizer is disabled, so it is switched off
        // first and re-enabled after the listener is set.
        visualizer.setEnabled(false);
        // Uses the largest capture size the device allows.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer,
                                              byte[] bytes, int samplingRate) {
                visualizerView.updateVisualizer(bytes);
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                         int samplingRate) {
            }

        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    /**
     * Wires the preset list, the overlay views and the five band sliders; each slider's listener
     * carries its equalizer band index 0 to 4.
     */
    private void initEqualizerViews(Context context) {
        presetEQList = findViewById(R.id.prsetEQList);
        presetEQList.setAdapter(new PresetEQAdapter(context));
        presetEQList.setOnItemClickListener(new OnPresetListItemClickListener());

        mask = findViewById(R.id.mask);
        shadow = findViewById(R.id.shadow);
        ivToggle = findViewById(R.id.ivToggle);

        // 音效名称
        presetSoundEffectName = findViewById(R.id.presetSoundEffectName);

        // The preset panel starts hidden.
        showPresetList(false);
        isPresetListShow = false;
        eq60Hz = findViewById(R.id.eqSeekbar60);
        eq60Hz.setSeekBarBgRes(R.drawable.vertical_seekbar_bg);
        eq60Hz.setThumbDisabledRes(R.drawable.ic_seekbar_disabled);
        eq60Hz.setThumbPressedRes(R.drawable.ic_seekbar_pressed);
        eq60Hz.setThumbRes(R.drawable.ic_seekbar);
        eq60Hz.setOnVSeekBarChangeListener(new OnEQLevelChangeListener(0));

        eq230Hz = findViewById(R.id.eqSeekbar230);
        eq230Hz.setSeekBarBgRes(R.drawable.vertical_seekbar_bg);
        eq230Hz.setThumbDisabledRes(R.drawable.ic_seekbar_disabled);
        eq230Hz.setThumbPressedRes(R.drawable.ic_seekbar_pressed);
        eq230Hz.setThumbRes(R.drawable.ic_seekbar);
        eq230Hz.setOnVSeekBarChangeListener(new OnEQLevelChangeListener(1));

        eq910Hz = findViewById(R.id.eqSeekbar910);
        eq910Hz.setSeekBarBgRes(R.drawable.vertical_seekbar_bg);
        eq910Hz.setThumbDisabledRes(R.drawable.ic_seekbar_disabled);
        eq910Hz.setThumbPressedRes(R.drawable.ic_seekbar_pressed);
        eq910Hz.setThumbRes(R.drawable.ic_seekbar);
        eq910Hz.setOnVSeekBarChangeListener(new OnEQLevelChangeListener(2));

        eq3600Hz = findViewById(R.id.eqSeekbar36k);
        eq3600Hz.setSeekBarBgRes(R.drawable.vertical_seekbar_bg);
        eq3600Hz.setThumbDisabledRes(R.drawable.ic_seekbar_disabled);
        eq3600Hz.setThumbPressedRes(R.drawable.ic_seekbar_pressed);
        eq3600Hz.setThumbRes(R.drawable.ic_seekbar);
        eq3600Hz.setOnVSeekBarChangeListener(new OnEQLevelChangeListener(3));

        eq14000Hz = findViewById(R.id.eqSeekbar14k);
        eq14000Hz.setSeekBarBgRes(R.drawable.vertical_seekbar_bg);
        eq14000Hz.setThumbDisabledRes(R.drawable.ic_seekbar_disabled);
        eq14000Hz.setThumbPressedRes(R.drawable.ic_seekbar_pressed);
        eq14000Hz.setThumbRes(R.drawable.ic_seekbar);
        eq14000Hz.setOnVSeekBarChangeListener(new OnEQLevelChangeListener(4));

        eq60HzText = findViewById(R.id.eq60Text);
        eq230HzText = findViewById(R.id.eq230Text);
        eq910HzText = findViewById(R.id.eq910Text);
        eq3600HzText = findViewById(R.id.eq36kText);
        eq14000HzText = findViewById(R.id.eq14kText);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobCells.onPause(this);
        MobclickAgent.onPause(this);
        // Only the visualizer is released on pause; the equalizer, bass boost and virtualizer keep
        // processing while the activity is in the background until onDestroy.
        visualizer.release();
    }

    //展示评分
    public void showScore() {
        // Shown only from the quit button click in onVirtualizerClick.
        Rate.showQuitRate(this);
    }

    @Override
    public void onBackPressed() {
        // 显示评分对话框，两个按钮按下后都将应用退到后台
        Rate.showRateDialog(this, true, new SSButtonPressListener() {
            @Override
            public void onPress(Dialog dialog) {
                moveTaskToBack(true);
            }
        }, new SSButtonPressListener() {
            @Override
            public void onPress(Dialog dialog) {
                moveTaskToBack(true);
            }
        }, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs again on every resume and creates a new Visualizer each time. onPause releases
        // the previous one.
        initVirtualizerView(this);
        MobCells.onResume(this, cellsView);
        MobclickAgent.onResume(this);
        // The settings object is read again on every resume so that option changes take effect.
        settings = getSharedPreferences(EQValues.PREFERENCENAME, MODE_PRIVATE);
        flipAnimationEnable = settings.getBoolean("flipAnimation", true);
        if (!flipAnimationEnable) {
        }

        // A missing key counts as true, so the notification shows by default.
        if (settings.getBoolean("showNotification", true)) {
            showNotification(getApplicationContext());
        } else {
            hideNotification();
        }
        // The play shortcut is visible only when no music is playing at resume time.
        if (audioMananger.isMusicActive()) {
            playBtn.setVisibility(View.GONE);
        } else {
            playBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The three effects are released here; the visualizer was already released in onPause.
        equalizer.release();
        bassBoost.release();
        stereo.release();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applies the saved preset the first time the window gains focus; settings is assigned
        // just before because setPreset writes back through it.
        if (hasFocus && isFirstStart) {
            settings = getSharedPreferences(EQValues.PREFERENCENAME, MODE_PRIVATE);
            int preset = settings.getInt("preset", 0);
            setPreset(preset);
            isFirstStart = false;
        }
    }

    /**
     * Dispatches front-page clicks by view id; for the equalizer, minimise and play buttons the
     * action runs inside the showFinish callback passed to AdManager.showAd.
     */
    public void onVirtualizerClick(View v) {
        switch (v.getId()) {
            case R.id.ivEqualizer:
                AdManager.showAd(this, new AdManager.AdShowListener() {
                    @Override
                    public void showFinish(int statusCode) {
                        if (flipAnimationEnable) {
                            rotate3dView.rotateFrontViewToBackView();
                        } else {
                            virtualizerContainer.setVisibility(View.GONE);
                            equalizerContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
            case R.id.ivMin:
                AdManager.showAd(this, new AdManager.AdShowListener() {
                    @Override
                    public void showFinish(int statusCode) {
                        moveTaskToBack(true);
                    }
                });
                break;
            case R.id.ivQuit:
                // Resets the bands to preset 0 and saves it before removing the notification and
                // showing the rating prompt.
                setPreset(0);
                hideNotification();
                showScore();
                break;
            case R.id.play:
                AdManager.showAd(this, new AdManager.AdShowListener() {
                    @Override
                    public void showFinish(int statusCode) {
                        Intent intent = new Intent();
                        // A new-task flag is added because the music player is launched as a
                        // separate task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }
    }


    /**
     * Dispatches back-page clicks by view id, in the same callback style as onVirtualizerClick.
     */
    public void onEqualizerClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                AdManager.showAd(this, new AdManager.AdShowListener() {
                    @Override
                    public void showFinish(int statusCode) {
                        if (flipAnimationEnable) {
                            rotate3dView.rotateBackViewToFrontView();
                        } else {
                            virtualizerContainer.setVisibility(View.VISIBLE);
                            equalizerContainer.setVisibility(View.GONE);
                        }
                    }
                });

                break;
            // The mask covers the screen behind the open preset list, so tapping it closes the
            // list.
            case R.id.mask:
                // 若均衡器被使能，此预置面板才可见
                if (isEqualizerEnable) {
                    showPresetList(false);
                }
                break;
            case R.id.ivToggle:
                AdManager.showAd(this, new AdManager.AdShowListener() {
                    @Override
                    public void showFinish(int statusCode) {
                        // Flips the current state, applied only when the callback runs.
                        setEqualizerEnable(!isEqualizerEnable);
                    }
                });

                break;
            case R.id.prestSoundEffect:
                AdManager.showAd(this, new AdManager.AdShowListener() {
                    @Override
                    public void showFinish(int statusCode) {
                        // 若均衡器被使能，此预置面板才可见
                        if (isEqualizerEnable) {
                            showPresetList(true);
                        }
                    }
                });

                break;
        }
    }

    /**
     * 显示此预置面板显示
     *
     * @param show true为显示，false为隐藏
     */
    private void showPresetList(boolean show) {
        // The mask and the list are always shown or hidden together, and isPresetListShow mirrors
        // that.
        if (show) {
            mask.setVisibility(View.VISIBLE);
            presetEQList.setVisibility(View.VISIBLE);
        } else {
            mask.setVisibility(View.GONE);
            presetEQList.setVisibility(View.GONE);
        }
        isPresetListShow = show;
    }

    /**
     * Applies preset index preset to all five bands, updating slider position, label and effect
     * level per band, then saves the index; preset must be a valid index into every EQValues
     * array.
     */
    private void setPreset(int preset) {
        // 60Hz
        eq60Hz.setProgress(caculateVSeekProgress(EQValues.se60Hz[preset]));
        eq60HzText.setText(EQValues.se60Hz[preset] + "");
        equalizer.setBandLevel((short) 0, caculateEQLevel(EQValues.se60Hz[preset]));
        // 230Hz
        eq230Hz.setProgress(caculateVSeekProgress(EQValues.se230Hz[preset]));
        eq230HzText.setText(EQValues.se230Hz[preset] + "");
        equalizer.setBandLevel((short) 1, caculateEQLevel(EQValues.se230Hz[preset]));
        // 910Hz
        eq910Hz.setProgress(caculateVSeekProgress(EQValues.se910Hz[preset]));
        eq910HzText.setText(EQValues.se910Hz[preset] + "");
        equalizer.setBandLevel((short) 2, caculateEQLevel(EQValues.se910Hz[preset]));
        // 3.6kHz
        eq3600Hz.setProgress(caculateVSeekProgress(EQValues.se3600Hz[preset]));
        eq3600HzText.setText(EQValues.se3600Hz[preset] + "");
        equalizer.setBandLevel((short) 3, caculateEQLevel(EQValues.se3600Hz[preset]));
        // 14kHz
        eq14000Hz.setProgress(caculateVSeekProgress(EQValues.se14000Hz[preset]));
        eq14000HzText.setText(EQValues.se14000Hz[preset] + "");
        equalizer.setBandLevel((short) 4, caculateEQLevel(EQValues.se14000Hz[preset]));
        // 更新音效名称
        presetSoundEffectName.setText(EQValues.soundEffect[preset]);
        // commit writes synchronously, so the saved preset is on disk before this returns.
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("preset", preset);
        editor.commit();
    }

    /**
     * 此方法将一个10进制整数转换成一个进度条的相对值，范围0~1
     */
    private float caculateVSeekProgress(int value) {
        // Converts -15..15 to progress with 15 at 0 and -15 at 1; a value of 0 gives 0.5.
        return (value - 15) / -30f;
    }

    /**
     * 由进度条相对值计算均衡器实际量值，范围-15~15db
     */
    private int caculateLevelByProgress(float progress) {
        // Inverse of caculateVSeekProgress: progress 0.2 gives 15 + round(-6) = 9, and 0.5 gives
        // 0.
        return 15 + Math.round(-30f * progress);
    }

    /**
     * 对一个范围在（-15~15）的均衡器值转换成实际数值
     */
    private short caculateEQLevel(int value) {
        // Stretches -15..15 linearly over the device range; with -1500..1500 a value of 6 gives
        // (21 / 30) * 3000 - 1500 = 600, and the short cast truncates any fraction.
        int valueScope = (maxEQLevel - minEQLevel);
        // normal scope is -15---15
        return (short) ((value + 15) / 30f * valueScope + minEQLevel);
    }

    /**
     * Turns all three effects and their controls on or off together; the band levels are written
     * before setEnabled so the effect state is already in place when it switches.
     */
    private void setEqualizerEnable(boolean enable) {
        if (enable) {
            shadow.setVisibility(View.GONE);
            ivToggle.setImageResource(R.drawable.ic_toggle_on);
            // 恢复预置
            restorePreset();
        } else {
            // The shadow overlay greys out the back page while the equalizer is off.
            shadow.setVisibility(View.VISIBLE);
            ivToggle.setImageResource(R.drawable.ic_toggle_off);
            // 恢复默认预置
            restoreDefaultPrest();
        }
        eq60Hz.setEnable(enable);
        eq230Hz.setEnable(enable);
        eq910Hz.setEnable(enable);
        eq3600Hz.setEnable(enable);
        eq14000Hz.setEnable(enable);
        vbBass.setEnable(enable);
        vbStereo.setEnable(enable);

        equalizer.setEnabled(enable);
        bassBoost.setEnabled(enable);
        stereo.setEnabled(enable);
        isEqualizerEnable = enable;
    }

    /**
     * 恢复默认预设 默认预设为Normal
     */
    private void restoreDefaultPrest() {
        // Loads the preset 0 levels into the equalizer while the sliders stay where they are, so
        // restorePreset can reapply their positions later.
        equalizer.setBandLevel((short) 0, caculateEQLevel(EQValues.se60Hz[0]));
        equalizer.setBandLevel((short) 1, caculateEQLevel(EQValues.se230Hz[0]));
        equalizer.setBandLevel((short) 2, caculateEQLevel(EQValues.se910Hz[0]));
        equalizer.setBandLevel((short) 3, caculateEQLevel(EQValues.se3600Hz[0]));
        equalizer.setBandLevel((short) 4, caculateEQLevel(EQValues.se14000Hz[0]));
    }

    /**
     * Rebuilds each band level from its slider position, the same conversion the slider listener
     * uses.
     */
    private void restorePreset() {
        // 恢复60Hz
        float progress = eq60Hz.getProgress();
        // The level is negated when set because progress rises as the dB value falls; with
        // -1500..1500, progress 0 gives -1500, set as +1500.
        float equalizerLevel = (progress * (maxEQLevel - minEQLevel) + minEQLevel);
        equalizer.setBandLevel((short) 0, (short) -equalizerLevel);

        // 恢复230Hz
        progress = eq230Hz.getProgress();
        equalizerLevel = (progress * (maxEQLevel - minEQLevel) + minEQLevel);
        equalizer.setBandLevel((short) 1, (short) -equalizerLevel);

        // 恢复910Hz
        progress = eq910Hz.getProgress();
        equalizerLevel = (progress * (maxEQLevel - minEQLevel) + minEQLevel);
        equalizer.setBandLevel((short) 2, (short) -equalizerLevel);

        // 恢复3.6kHz
        progress = eq3600Hz.getProgress();
        equalizerLevel = (progress * (maxEQLevel - minEQLevel) + minEQLevel);
        equalizer.setBandLevel((short) 3, (short) -equalizerLevel);

        // 恢复14kHz
        progress = eq14000Hz.getProgress();
        equalizerLevel = (progress * (maxEQLevel - minEQLevel) + minEQLevel);
        equalizer.setBandLevel((short) 4, (short) -equalizerLevel);
    }


    // 响度条拖动事件
    private class OnEQLevelChangeListener implements VerticalSeekBar.OnVSeekBarChangeListener {

        /**
         * Equalizer band index this slider writes to, fixed at construction.
         */
        private int band;

        public OnEQLevelChangeListener(int band) {
            this.band = band;
        }

        /**
         * Called on each slider move: shows the -15..15 value in the band's label, switches the
         * preset name to custom and writes the new band level at once.
         */
        public void onProgressChange(float progress) {
            Log.i("lbo", "progress:" + progress);
            switch (band) {
                case 0:
                    eq60HzText.setText(caculateLevelByProgress(progress) + "");
                    break;
                case 1:
                    eq230HzText.setText(caculateLevelByProgress(progress) + "");
                    break;
                case 2:
                    eq910HzText.setText(caculateLevelByProgress(progress) + "");
                    break;
                case 3:
                    eq3600HzText.setText(caculateLevelByProgress(progress) + "");
                    break;
                case 4:
                    eq14000HzText.setText(caculateLevelByProgress(progress) + "");
                    break;
                // Band 5 is never registered; only indices 0 to 4 are created.
                case 5:
                    eq60HzText.setText(caculateLevelByProgress(progress) + "");
                    break;
            }
            if (presetSoundEffectName.getText() != getString(R.string.eqvalue_custom)) {
                presetSoundEffectName.setText(getString(R.string.eqvalue_custom));
            }
            // Same conversion as restorePreset: progress 0.25 over -1500..1500 gives -750, set as
            // 750.
            float equalizerLevel = (progress * (maxEQLevel - minEQLevel) + minEQLevel);
            equalizer.setBandLevel((short) band, (short) -equalizerLevel);
        }
    }

    // 均衡器预设被点击事件
    private class OnPresetListItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * The list position is used directly as the preset index; setPreset also saves it and
         * updates the name.
         */
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            presetSoundEffectName.setText(EQValues.soundEffect[position]);
            // The panel is hidden before the preset is applied.
            showPresetList(false);
            setPreset(position);
        }
    }

    // 音量
    private class OnVolumnChangeListener implements VolumnBar.OnVolumnBarRotatedListener {

        @Override
        public void onVolumnUpdate(float progress) {
            // Scales knob progress to a stream index, for example 0.5 of 15 rounds to 8; the cap
            // keeps the index from passing the maximum.
            int v = Math.round(maxVolumn * progress);
            if (v > maxVolumn) {
                v = maxVolumn;
            }
            // A flags value of 0 changes the volume without showing the system volume UI.
            audioMananger.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0);
        }
    }

    // 低音增强
    private class OnBassBootChangeListener implements VolumnBar.OnVolumnBarRotatedListener {

        public void onVolumnUpdate(float progress) {
            if (bassBoost.getStrengthSupported()) {
                // Maps knob progress 0..1 onto the 0..1000 strength scale, for example 0.42 gives
                // 420; unsupported devices ignore the knob.
                bassBoost.setStrength((short) (1000 * progress));
            }
        }
    }

    // 立体声
    private class OnStereoChangeListener implements VolumnBar.OnVolumnBarRotatedListener {

        @Override
        public void onVolumnUpdate(float progress) {
            if (stereo.getStrengthSupported()) {
                // Same 0..1000 scaling as the bass knob, applied to the virtualizer.
                stereo.setStrength((short) (1000 * progress));
            }
        }

    }

    /**
     * A long press on the quit button resets and saves preset 0, removes the notification and ends
     * the process.
     */
    private class OnQuitLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            setPreset(0);
            hideNotification();
            // The process ends immediately, so onPause and onDestroy do not run and the effects
            // are not released by this class.
            System.exit(0);
            return true;
        }

    }

}
