/*
 * Builds a remote-control screen in code for the cast session kept in CastSession2, and keeps that
 * screen in step with the shared session state. onCreate rescales the display metrics to a
 * 960-pixel-wide base and finishes at once when there is no session callback. Otherwise it builds
 * the view tree, registers sessionListener and calls refreshUi, which copies CastSession2.playback
 * and request fields into the views; onDestroy unregisters the same listener. Clicks go to
 * IndexedClickListener and ActionRunnable2 instances built with different integer arguments.
 * dispatchKeyEvent consumes volume keys and passes D-pad keys to the ChapterPanel before normal
 * dispatch.
 */
package com.elvetix.bt

import common.ActionRunnable2
import common.AppSettings
import common.CastSession2
import common.Callback
import common.ChapterPanel
import common.ContextWrapperHelper
import common.FocusColorListener
import common.IndexedClickListener
import common.KinoApplication
import common.KotlinIntrinsics
import common.SeekListener
import common.forgetAtvOwnerEx

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView

import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.ceil

/** 投屏遥控器 */
class CastRemoteActivity : Activity() {

    private lateinit var titleText: TextView
    private lateinit var deviceText: TextView
    private lateinit var stateText: TextView
    private lateinit var reconnectBtn: TextView
    private lateinit var seekRow: LinearLayout
    private lateinit var seekBar: SeekBar
    private lateinit var timeText: TextView
    private lateinit var rewindBtn: TextView
    private lateinit var forwardBtn: TextView
    private lateinit var playBtn: ImageView
    private lateinit var danmakuChip: TextView
    private lateinit var speedChip: TextView
    private lateinit var qualityChip: TextView
    private lateinit var episodeChip: TextView
    /**
     * Stays null until onCreate has set the content view, so dispatchKeyEvent uses safe calls for
     * key events that arrive before then.
     */
    private var keyController: ChapterPanel? = null

    /**
     * While true, refreshUi leaves the seek bar and time text alone, so incoming session updates
     * do not move the thumb under the user's finger.
     */
    private var seekDragging = false
    /**
     * Lazy, so the value is computed once on the first read of scale and then reused; scale casts
     * it to Number, so a non-numeric value would throw ClassCastException there.
     */
    private val scaleHolder = lazy(IndexedClickListener(this, 1))
    // 时间行按"最大可能取值"定宽，避免进度变化把右侧按钮挤得左右跳
    private var lastDuration = -1L
    private val scale: Float get() = (scaleHolder.value as Number).toFloat()
    /**
     * Makes the view focusable and clickable, gives it a rounded background of the given color
     * with a corner radius of 20 times scale, and runs onClick on each click.
     */
    private fun styleButton(button: View, color: Int, onClick: Callback) {
        button.isFocusable = true
        val pm = packageManager
        // 电视或无触屏设备上允许触摸模式下获得焦点
        val tvLike = if (!pm.hasSystemFeature("android.software.leanback") &&
            !pm.hasSystemFeature("android.hardware.type.television")
        ) {
            // Reached only when neither the leanback nor the television feature is declared; the
            // device still counts as TV-like if the UI mode type is television, it has no
            // touchscreen, or it navigates by D-pad.
            val configuration = resources.configuration
            (configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION ||
                !pm.hasSystemFeature("android.hardware.touchscreen") ||
                configuration.navigation == Configuration.NAVIGATION_DPAD
        } else {
            true
        }
        button.isFocusableInTouchMode = tvLike
        button.isClickable = true
        val drawable = GradientDrawable().apply {
            cornerRadius = scale * 20
            setColor(color)
        }
        button.background = drawable
        button.onFocusChangeListener = FocusColorListener(this, color)
        button.setOnClickListener { onClick() }
    }

    private fun createTextView(text: String, sizeSp: Float, color: Int) = TextView(this).apply {
        setText(text)
        setTextColor(color)
        // The sp size is multiplied by AppSettings.fontScale, so 14f with a font scale of 1.2
        // becomes 16.8sp.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp * AppSettings.fontScale().toFloat())
    }

    private fun createTextButton(text: String, onClick: Callback) =
        createTextView(text, 14f, -0xa000001).apply {
            setPadding(
                (16 * scale).toInt(),
                (8 * scale).toInt(),
                (16 * scale).toInt(),
                (8 * scale).toInt()
            )
            gravity = Gravity.CENTER
            styleButton(this, 0x26FFFFFF, onClick)
        }

    private fun createIconButton(iconRes: Int, sizeDp: Int, onClick: Callback) =
        ImageView(this).apply {
            setImageResource(iconRes)
            // Padding is one fifth of the side: a 40-unit button at scale 2 is 80 px square with
            // 16 px padding on each side.
            val padding = (sizeDp * scale / 5).toInt()
            setPadding(padding, padding, padding, padding)
            layoutParams = LinearLayout.LayoutParams(
                (sizeDp * scale).toInt(),
                (sizeDp * scale).toInt()
            )
            styleButton(this, Color.TRANSPARENT, onClick)
        }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ContextWrapperHelper.wrap(newBase))
    }

    // 音量键改调投屏设备
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val callback = CastSession2.callback
        // When there is no callback or it reports not connected, both the down and up events of a
        // volume key return true, so they never reach super.dispatchKeyEvent.
        if ((callback == null || !callback.isConnected()) &&
            (event.keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        ) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                val up = event.keyCode == KeyEvent.KEYCODE_VOLUME_UP
                if (CastSession2.renderer != null) {
                    // 累计待发送的音量步数，限制在 ±10 之内
                    CastSession2.pendingVolumeSteps =
                        (CastSession2.pendingVolumeSteps + if (up) 1 else -1).coerceIn(-10, 10)
                    // Presses made while a request is in flight or a send is queued only change
                    // pendingVolumeSteps, so several quick presses can go out in one send.
                    if (CastSession2.volumeRequestsInFlight == 0 && !CastSession2.volumeSendQueued) {
                        CastSession2.sendPendingVolume()
                    }
                }
            }
            return true
        }
        // Only ACTION_DOWN events are taken, and only while the panel is showing: a held Center or
        // Enter key (repeatCount above 0) is swallowed, and any other key is consumed if handleKey
        // returns true.
        if (event.action == KeyEvent.ACTION_DOWN && keyController?.isShowing() == true &&
            (
                (
                    (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                        event.keyCode == KeyEvent.KEYCODE_ENTER) && event.repeatCount > 0
                    ) ||
                    keyController?.handleKey(event.keyCode) == true
                )
        ) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        forgetAtvOwnerEx.prepare(this)
        val metrics = resources.displayMetrics
        // Zero means not yet recorded, so the system density is saved only once, before the lines
        // below overwrite it.
        if (KinoApplication.originalDensity == 0f) {
            KinoApplication.originalDensity = metrics.density
            KinoApplication.originalDensityDpi = metrics.densityDpi
        }
        // 以 960px 宽为基准缩放
        val targetWidth = 960
        // Example: on a 1920 px wide screen screenScale is 2.0, giving density 2.0 and densityDpi
        // 320. The metrics are changed even when the activity then finishes.
        val screenScale = metrics.widthPixels.toFloat() / targetWidth
        metrics.density = screenScale
        metrics.scaledDensity = screenScale
        metrics.densityDpi = (160 * screenScale).toInt()
        if (CastSession2.callback == null) {
            finish()
            return
        }

        val root = FrameLayout(this).apply {
            setBackgroundColor(-0xededee)
        }
        val scrollView = ScrollView(this).apply { isFillViewport = true }
        // Every pixel size in the layout multiplies a base number by scale, as 16 is multiplied
        // here.
        val padding = (16 * scale).toInt()
        val col = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }

        // 顶栏：返回 | 设备信息 | 退出投屏
        col.addView(
            LinearLayout(this).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(
                    createIconButton(R.drawable.ic_arrow_back, 40, IndexedClickListener(this@CastRemoteActivity, 0))
                )
                addView(
                    LinearLayout(context).apply {
                        orientation = LinearLayout.VERTICAL
                        setPadding((12 * scale).toInt(), 0, 0, 0)
                        addView(createTextView(getString(R.string.cast_title), 18f, -0xa000001))
                        deviceText = createTextView("", 13f, -0x36000001)
                        addView(deviceText)
                    },
                    LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
                )
                addView(
                    createTextButton(
                        getString(R.string.cast_exit),
                        IndexedClickListener(this@CastRemoteActivity, 3)
                    )
                )
            }
        )

        // 节目名
        col.addView(
            createTextView("", 20f, -0xa000001).apply {
                // Long program names wrap to at most three centered lines.
                maxLines = 3
                gravity = Gravity.CENTER
                setPadding(0, (32 * scale).toInt(), 0, (8 * scale).toInt())
                titleText = this
            },
            LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        )

        // 状态行 + 重连按钮
        col.addView(
            LinearLayout(this).apply {
                gravity = Gravity.CENTER
                stateText = createTextView("", 14f, -0x36000001)
                addView(stateText)
                reconnectBtn = createTextButton(
                    getString(R.string.cast_reconnect),
                    ActionRunnable2(11)
                )
                addView(
                    reconnectBtn,
                    LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                        marginStart = (12 * scale).toInt()
                    }
                )
            },
            LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        )

        // 进度条 + 时间
        seekRow = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(0, (24 * scale).toInt(), 0, 0)
            seekBar = SeekBar(context).apply {
                val tint = ColorStateList.valueOf(AppSettings.accentColor())
                progressTintList = tint
                thumbTintList = tint
                progressBackgroundTintList = ColorStateList.valueOf(0x26FFFFFF)
                setOnSeekBarChangeListener(
                    SeekListener(
                        this@CastRemoteActivity,
                        0
                    )
                )
            }
            addView(seekBar, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            timeText = createTextView("", 13f, -0x36000001)
            timeText.gravity = Gravity.END
            timeText.fontFeatureSettings = "tnum" // 等宽数字，进度滚动不抖
            addView(timeText)
        }
        col.addView(seekRow, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        // 传输控制：后退 | 播放暂停 | 前进
        col.addView(
            LinearLayout(this).apply {
                gravity = Gravity.CENTER
                setPadding(0, (20 * scale).toInt(), 0, (20 * scale).toInt())
                rewindBtn = createTextButton(
                    getString(R.string.cast_rewind),
                    IndexedClickListener(this@CastRemoteActivity, 4)
                )
                addView(rewindBtn)
                // createIconButton already set LinearLayout.LayoutParams, so the cast holds, and
                // the margins are added to the 64-unit square size.
                playBtn = createIconButton(R.drawable.ic_pause, 64, ActionRunnable2(this@CastRemoteActivity))
                val margin = (24 * scale).toInt()
                addView(
                    playBtn,
                    (playBtn.layoutParams as LinearLayout.LayoutParams).apply {
                        marginStart = margin
                        marginEnd = margin
                    }
                )
                forwardBtn = createTextButton(
                    getString(R.string.cast_forward),
                    IndexedClickListener(this@CastRemoteActivity, 5)
                )
                addView(forwardBtn)
            },
            LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        )

        // 调节项：弹幕开关 | 倍速 | 画质 | 选集
        col.addView(
            LinearLayout(this).apply {
                gravity = Gravity.CENTER
                danmakuChip = createTextButton("", ActionRunnable2(13))
                speedChip = createTextButton("", IndexedClickListener(this@CastRemoteActivity, 6))
                qualityChip =
                    createTextButton("", IndexedClickListener(this@CastRemoteActivity, 7))
                episodeChip = createTextButton(
                    getString(R.string.cast_episodes),
                    IndexedClickListener(this@CastRemoteActivity, 8)
                )
                // All four chips get the same 6-unit margin on each side, so adjacent chips sit 12
                // units apart.
                for (chip in listOf(danmakuChip, speedChip, qualityChip, episodeChip)) {
                    addView(
                        chip,
                        LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                            val gap = (6 * scale).toInt()
                            marginStart = gap
                            marginEnd = gap
                        }
                    )
                }
            },
            LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        )

        scrollView.addView(col, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        root.addView(scrollView)
        setContentView(root)
        // Any exception from setting the system UI flags is ignored, so the screen still shows
        // without them.
        try {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = KotlinIntrinsics.systemUiFlags(this)
        } catch (_: Exception) {
        }
        // Created only after setContentView, with the root FrameLayout as its container.
        keyController = ChapterPanel(this, root)

        // The listener is registered before the first refreshUi, so the screen starts from the
        // current session state.
        CastSession2.listeners.add(sessionListener)
        refreshUi()
        playBtn.requestFocus()
    }

    /**
     * Kept in a field so the very instance added in onCreate can be removed in onDestroy.
     */
    private val sessionListener = IndexedClickListener(this, 2)

    /**
     * Reads CastSession2 afresh on each call, so it can run any number of times and each call sets
     * every view from the current state.
     */
    private fun refreshUi() {
        val playback = CastSession2.playback
        val request = CastSession2.request
        val callback = CastSession2.callback
        deviceText.text = callback?.deviceName ?: ""
        titleText.text = playback.title.ifEmpty { request?.episodeTitle ?: "" }
        // A non-empty statusText wins; otherwise the text is the disconnected label, or for states
        // 4 to 7 the playing, paused, ended or stopped label, and for any other state the loading
        // label.
        val state = playback.statusText.ifEmpty {
            getString(
                if (!playback.connected)
                    R.string.cast_state_disconnected
                else when (playback.state) {
                    4 -> R.string.cast_state_playing
                    5 -> R.string.cast_state_paused
                    6 -> R.string.cast_state_ended
                    7 -> R.string.cast_state_stopped
                    else -> R.string.cast_state_loading
                }
            )
        }
        // A negative volume means none is known, so only the state is shown; with volume 30 the
        // text is the state, a middle dot, then the volume string.
        stateText.text = if (playback.volume >= 0) {
            "$state · ${getString(R.string.cast_volume, playback.volume)}"
        } else {
            state
        }
        // Shown only when playback is disconnected and a callback exists that also reports not
        // connected.
        reconnectBtn.visibility = if (!playback.connected && callback != null && !callback.isConnected()) View.VISIBLE else View.GONE
        playBtn.setImageResource(if (playback.state == 4) R.drawable.ic_pause else R.drawable.ic_play)

        // For live requests seeking makes no sense, so the progress row and the rewind and forward
        // buttons are hidden.
        val isLive = request != null && request.isLive
        seekRow.visibility = if (isLive) View.GONE else View.VISIBLE
        rewindBtn.visibility = if (isLive) View.GONE else View.VISIBLE
        forwardBtn.visibility = if (isLive) View.GONE else View.VISIBLE
        // Hidden for live playback, or when connected and the session offers at most one speed.
        speedChip.visibility = if (isLive || (callback != null && callback.isConnected() && playback.speeds.size <= 1)) View.GONE else View.VISIBLE
        danmakuChip.visibility =
            if (callback != null && callback.isConnected()) View.GONE else View.VISIBLE

        // 时间行按最大可能取值定宽，进度滚动不抖
        val duration = playback.duration
        // Measured only when the duration changes. Each digit in the widest text is replaced by
        // each of 0 to 9 in turn and the widest result is kept: a duration of 3725 gives "1:02:05
        // / 1:02:05", measured as "0:00:00 / 0:00:00" through "9:99:99 / 9:99:99".
        if (duration != lastDuration) {
            lastDuration = duration
            val widest = formatProgress(duration, duration)
            val paint = timeText.paint
            val pattern = Pattern.compile("\\d")
            var width = 0f
            for (digit in '0'..'9') {
                width = maxOf(
                    width,
                    paint.measureText(pattern.matcher(widest).replaceAll(digit.toString()))
                )
            }
            timeText.minWidth = ceil(width).toInt() + timeText.paddingLeft + timeText.paddingRight
        }
        if (!seekDragging) {
            // The max is at least 1, so a duration of 0 still gives a max of 1.
            seekBar.max = maxOf(1, playback.duration.toInt())
            seekBar.progress = playback.position.toInt()
            timeText.text = formatProgress(playback.position, playback.duration)
        }

        danmakuChip.text = getString(
            R.string.cast_danmaku,
            getString(if (playback.danmakuOn) R.string.common_on else R.string.common_off)
        )
        speedChip.text = getString(R.string.cast_speed_value, formatSpeed(playback.speed))
        val currentQuality =
            playback.qualities.firstOrNull { it.first == playback.qualityId }
        qualityChip.text = currentQuality?.second ?: getString(R.string.cast_quality)
        // Shown only when the request has more than one episode; a null request or null episode
        // list counts as zero.
        episodeChip.visibility =
            if ((request?.episodes?.size ?: 0) > 1) View.VISIBLE else View.GONE
    }

    /**
     * Removes the listener before the activity is torn down, so the session no longer holds a
     * reference to this screen.
     */
    override fun onDestroy() {
        CastSession2.listeners.remove(sessionListener)
        super.onDestroy()
    }

    companion object {
        @JvmField
        val SPEEDS = listOf(0.5, 0.75, 1.0, 1.25, 1.5, 2.0)

        /**
         * Uses the hour format when the total is at least 3600 seconds: 3725 gives "1:02:05",
         * while 125 of a 600-second total gives "02:05". Locale.US keeps the digits ASCII.
         */
        private fun formatTime(seconds: Long, totalDuration: Long): String {
            return if (totalDuration >= 3600) {
                "%d:%02d:%02d".format(
                    Locale.US,
                    seconds / 3600,
                    (seconds / 60) % 60,
                    seconds % 60
                )
            } else {
                "%02d:%02d".format(Locale.US, seconds / 60, seconds % 60)
            }
        }

        /**
         * Both sides use the total's format, so position and duration line up: 65 of 3725 gives
         * "0:01:05 / 1:02:05".
         */
        private fun formatProgress(seconds: Long, totalDuration: Long): String =
            "${formatTime(seconds, totalDuration)} / ${formatTime(totalDuration, totalDuration)}"

        /**
         * Whole speeds get one decimal and others use Double.toString: 1.0 gives "1.0x", 2.0 gives
         * "2.0x", 1.25 gives "1.25x" and 0.5 gives "0.5x".
         */
        private fun formatSpeed(speed: Double): String = "%sx".format(
            Locale.US,
            if (speed % 1.0 == 0.0) "%.1f".format(Locale.US, speed) else speed.toString()
        )
    }
}
