/*
 * Restyles a row's background and label whenever the watched view gains or loses focus, choosing a
 * colour scheme from the integer style fixed at construction. Each call reads the theme from
 * AppPrefs, so a theme switch shows on the next focus change without rebuilding the listener. The
 * layout's background must already be a GradientDrawable, because every branch either sets its
 * colour or hands it to DrawableUtils.tintGradient; the view passed in is ignored and only the
 * stored layout and label change.
 */
package app.core

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Any style value not matched by an explicit case falls through to the else branch of
 * onFocusChange.
 */
class FocusStyler(
    val style : Int,
    val layout: LinearLayout,
    val label : TextView
) : View.OnFocusChangeListener {

    // The frame is not used.
    constructor(layout: LinearLayout, frame: FrameLayout, label: TextView, style: Int) : this(style, layout, label)

    /**
     * Most focused states call tintGradient with an alpha of 0.88 in the light theme or
     * videoCardThemeAlpha otherwise, scaled to 0..255 and truncated, e.g. 0.88 * 255 = 224.4
     * becomes 224.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (style) {

            0, 1 -> {
                // Unlike the other branches, a background that is not a GradientDrawable makes
                // this branch return and leave both background and label unchanged, where the
                // others throw ClassCastException.
                val bg = layout.background as? GradientDrawable ?: return
                if (hasFocus) {
                    // In the light theme the theme colour is darkened before tinting; the dark
                    // theme uses it unchanged.
                    val color = if (AppPrefs.isLightTheme())
                        AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val a = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha().toDouble()
                    DrawableUtils.tintGradient(color, (a * 255).toInt(), Color.red(color), Color.green(color), bg)
                    label.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    // Unfocused colours flip with the theme: white fill with dark text in the
                    // light theme, dark fill with light text otherwise.
                    bg.setColor(if (AppPrefs.isLightTheme()) 0xFFFFFFFF.toInt() else 0xFF2A2A2A.toInt())
                    label.setTextColor(if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt())
                }
            }

            // Style 2 fills with the accent colour instead of a tint and marks focus with a bold
            // label.
            2 -> {
                val bg = layout.background as GradientDrawable
                if (hasFocus) {
                    bg.setColor(AppPrefs.accentColor())
                    label.setTextColor(if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt())
                    label.setTypeface(Typeface.DEFAULT_BOLD)
                } else {
                    // Restoring the default typeface here keeps the bold weight from persisting
                    // after focus leaves.
                    bg.setColor(Color.TRANSPARENT)
                    label.setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
                    label.setTypeface(Typeface.DEFAULT)
                }
            }

            // Style 3 uses a fixed colour that ignores the theme colour; unfocused, the label
            // keeps that colour while the background goes transparent.
            3 -> {
                with(layout.background as GradientDrawable) {
                    val amber = 0xFFFFC107.toInt()
                    if (hasFocus) {
                        val a = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha().toDouble()
                        DrawableUtils.tintGradient(amber, (a * 255).toInt(), Color.red(amber), Color.green(amber), this)
                        label.setTextColor(0xF5FFFFFF.toInt())
                    } else {
                        setColor(Color.TRANSPARENT)
                        label.setTextColor(amber)
                    }
                }
            }

            // Styles 8 and 13 use a fixed translucent fill at alpha 40 of 255 rather than the
            // theme colour, and leave the typeface alone.
            8, 13 -> {
                val bg = layout.background as GradientDrawable
                if (hasFocus) {
                    bg.setColor(Color.argb(40, 129, 199, 132))
                    label.setTextColor(if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt())
                } else {
                    bg.setColor(Color.TRANSPARENT)
                    label.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                }
            }

            // Focused look matches the else branch; only the unfocused label differs, taking the
            // theme colour (darkened in the light theme) instead of a fixed translucent colour.
            6, 9, 10, 14, 15, 16 -> {
                with(layout.background as GradientDrawable) {
                    if (hasFocus) {
                        val color = if (AppPrefs.isLightTheme())
                            AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                        val a = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha().toDouble()
                        DrawableUtils.tintGradient(color, (a * 255).toInt(), Color.red(color), Color.green(color), this)
                        label.setTextColor(0xF5FFFFFF.toInt())
                    } else {
                        setColor(Color.TRANSPARENT)
                        label.setTextColor(if (AppPrefs.isLightTheme())
                            AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor())
                    }
                }
            }

            else -> {
                with(layout.background as GradientDrawable) {
                    if (hasFocus) {
                        val color = if (AppPrefs.isLightTheme())
                            AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                        val a = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha().toDouble()
                        DrawableUtils.tintGradient(color, (a * 255).toInt(), Color.red(color), Color.green(color), this)
                        label.setTextColor(0xF5FFFFFF.toInt())
                    } else {
                        setColor(Color.TRANSPARENT)
                        label.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                    }
                }
            }
        }
    }
}
