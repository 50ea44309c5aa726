/*
 * Recolours a TextView's background and text whenever focus changes, using one of 24 numbered
 * looks (0 to 23) or a fallback, chosen by a fixed index. Android calls onFocusChange with the new
 * focus state. The method reads the current theme and colours from AppPrefs, or from ThemeAccent
 * for style 17, on every call, so a changed preference shows at the next focus change. The view
 * passed in is ignored and all changes go to target, so the listener can sit on a different view
 * from the one it styles. Every branch recolours target's background in place, so that background
 * must be a GradientDrawable.
 */
package app.core

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

/**
 * Holds a fixed style number and the TextView to restyle. Both are vals, so one instance always
 * applies the same style to the same view. The secondary constructor takes an extra argument and
 * delegates here.
 */
class FocusStyleListener2(
    val styleIndex: Int,
    val target: TextView
) : View.OnFocusChangeListener {

    // The Colors argument is accepted but not used.
    constructor(styleIndex: Int, colors: Any?, target: TextView) : this(styleIndex, target)

    /**
     * hasFocus alone picks between the focused and unfocused look. Within each branch both states
     * set the fill and the text colour. Losing focus therefore fully undoes gaining it for every
     * property that branch touches.
     */
    override fun onFocusChange(
        v: View,
        hasFocus: Boolean
    ) {
        // Each index picks a fixed pair of looks, one for focused and one for unfocused. Any value
        // outside 0..23 falls to the else branch, which differs from 2, 6 and 10 only in its
        // dark-theme focused alpha (140, not 120).
        when (styleIndex) {
            0 -> {
                // Kotlin's as cast throws if the background is null or is some other drawable
                // type, so target must have a shape drawable before focus can change.
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    // In the light theme the theme colour passes through darkenColor before the alpha
                    // replaces its own.
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    // the light theme uses a fixed 0.88 alpha
                    val alpha = ((if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88) * 255).toInt()
                    // Color.argb takes only the red, green and blue of c, so any alpha already in
                    // the theme colour is dropped. In the light theme, 0.88 * 255 = 224.4, which
                    // truncates to 224. In the dark theme, videoCardThemeAlpha must stay within 0..1
                    // so the result stays within 0..255.
                    s.setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)))
                    // 0xF5FFFFFF is above Int.MAX_VALUE, so Kotlin types the literal as Long.
                    // toInt keeps the same 32 bits, giving an alpha-0xF5 white as the signed Int
                    // colour that setTextColor expects.
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    // Color.TRANSPARENT clears the fill, so an unfocused view shows only its text
                    // over whatever lies behind it.
                    s.setColor(Color.TRANSPARENT)
                    // Unfocused text is dimmed rather than hidden: alpha 0x99 over black in the
                    // light theme and 0xC9 over white in the dark theme.
                    target.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                }
            }

            // Style 1 gains focus exactly as style 0 does and differs only in the unfocused text
            // colour.
            1 -> {
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    // With a dark theme and a videoCardThemeAlpha() of 0.6, this gives 0.6 * 255 =
                    // 153.0, so the alpha is 153. The light theme always gives 224 here.
                    val alpha = ((if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88) * 255).toInt()
                    s.setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)))
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    s.setColor(Color.TRANSPARENT)
                    // The dark-theme unfocused text uses the same 0xF5FFFFFF as the focused text,
                    // so in the dark theme only the background marks focus.
                    target.setTextColor(if (!AppPrefs.isLightTheme()) 0xF5FFFFFF.toInt() else 0xDE000000.toInt())
                }
            }

            // Style 2 shares its layout with style 6 and the fallback branch: an opaque card when
            // unfocused and a tinted card when focused, with the stroke cleared in both states.
            2 -> {
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    // In the light theme this gives 224 (0.88 * 255, truncated). In the dark theme the alpha
                    // is a fixed 120 and videoCardThemeAlpha is not read.
                    val alpha = if (AppPrefs.isLightTheme()) ((if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88) * 255).toInt() else 120
                    s.setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)))
                    // setStroke(0, 0) sets a width of 0 and a colour of 0, so no outline is drawn.
                    // Calling it in both states keeps the result the same whichever state came
                    // first.
                    s.setStroke(0, 0)
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    // Both fills have alpha 0xFF, so unlike the transparent styles the card stays
                    // fully opaque when unfocused, with one grey for each theme.
                    s.setColor(if (AppPrefs.isLightTheme()) 0xFFEDEEF0.toInt() else 0xFF1F1F1F.toInt())
                    s.setStroke(0, 0)
                    target.setTextColor(if (!AppPrefs.isLightTheme()) 0xF5FFFFFF.toInt() else 0xDE000000.toInt())
                }
            }

            // Styles 3 to 5 cast the background inline each time instead of keeping it in s. The
            // cast and its exception rule are the same.
            3 -> {
                if (hasFocus) {
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val alpha = ((if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88) * 255).toInt()
                    (target.background as GradientDrawable).setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)))
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    (target.background as GradientDrawable).setColor(Color.TRANSPARENT)
                    // 0x73000000 fits in an Int and needs no toInt, while 0xADFFFFFF does. Both
                    // arms still end up as Int.
                    target.setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
                }
            }

            4 -> {
                if (hasFocus) {
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val alpha = ((if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88) * 255).toInt()
                    (target.background as GradientDrawable).setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)))
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    (target.background as GradientDrawable).setColor(Color.TRANSPARENT)
                    // With these text colours, style 4 matches style 0 in every state and theme.
                    target.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                }
            }

            5 -> {
                if (hasFocus) {
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val alpha = ((if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88) * 255).toInt()
                    (target.background as GradientDrawable).setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)))
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    (target.background as GradientDrawable).setColor(Color.TRANSPARENT)
                    // With these text colours, style 5 matches style 1 in every state and theme.
                    target.setTextColor(if (!AppPrefs.isLightTheme()) 0xF5FFFFFF.toInt() else 0xDE000000.toInt())
                }
            }

            // Style 6 repeats style 2 exactly, including the fixed dark-theme alpha of 120 and the
            // stroke cleared in both states.
            6 -> {
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val alpha = if (AppPrefs.isLightTheme()) ((if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88) * 255).toInt() else 120
                    s.setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)))
                    s.setStroke(0, 0)
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    s.setColor(if (AppPrefs.isLightTheme()) 0xFFEDEEF0.toInt() else 0xFF1F1F1F.toInt())
                    s.setStroke(0, 0)
                    target.setTextColor(if (!AppPrefs.isLightTheme()) 0xF5FFFFFF.toInt() else 0xDE000000.toInt())
                }
            }

            // Style 7 has the focused look of style 0 and the unfocused text colours of style 3.
            7 -> {
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val alpha = ((if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88) * 255).toInt()
                    s.setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)))
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    s.setColor(Color.TRANSPARENT)
                    target.setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
                }
            }

            // Style 8 matches style 0 in both states.
            8 -> {
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val alpha = ((if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88) * 255).toInt()
                    s.setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)))
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    s.setColor(Color.TRANSPARENT)
                    target.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                }
            }

            // Style 9 keeps a faint fill when unfocused instead of clearing it, and uses the same
            // text colours as style 1.
            9 -> {
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val alpha = ((if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88) * 255).toInt()
                    s.setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)))
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    // The unfocused fill is a faint translucent tint, 0x0D in the light theme and 0x26
                    // in the dark theme. The literals fit in an Int without conversion.
                    s.setColor(if (AppPrefs.isLightTheme()) 0x0D000000 else 0x26FFFFFF)
                    target.setTextColor(if (!AppPrefs.isLightTheme()) 0xF5FFFFFF.toInt() else 0xDE000000.toInt())
                }
            }

            // Style 10 passes the fill as one if-expression to setColor, so each focus change
            // makes exactly one setColor call. Unlike 2 and 6, it never calls setStroke, so
            // whatever stroke the drawable already has stays as it is.
            10 -> {
                val s = target.background as GradientDrawable
                s.setColor(
                    if (hasFocus) {
                        val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                        // In the dark theme a fixed 120 is used, which is about 47 percent opacity
                        // (120 / 255). The light theme gives 224, as in style 2.
                        val alpha = if (AppPrefs.isLightTheme()) ((if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88) * 255).toInt() else 120
                        Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c))
                    } else (if (AppPrefs.isLightTheme()) 0xFFEDEEF0.toInt() else 0xFF1F1F1F.toInt())
                )
                // The text colour is picked in one expression: 0xF5FFFFFF when focused, otherwise
                // chosen by the theme.
                target.setTextColor(if (hasFocus) 0xF5FFFFFF.toInt() else if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
            }

            // Styles 11, 12 and 14 behave the same: an accent fill when focused, and a faint tint
            // with dimmed text when unfocused.
            11 -> {
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    // The focused fill is used exactly as AppPrefs.accentColor() returns it, with no
                    // alpha applied here. Like the theme-colour styles, it is darkened in the light
                    // theme (accentColor() does that).
                    s.setColor(AppPrefs.accentColor())
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    // These are low-alpha tints (0x14 in the light theme, 0x33 in the dark), so
                    // the card stays faintly visible while unfocused.
                    s.setColor(if (AppPrefs.isLightTheme()) 0x14000000 else 0x33FFFFFF)
                    target.setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
                }
            }

            12 -> {
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    s.setColor(AppPrefs.accentColor())
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    s.setColor(if (AppPrefs.isLightTheme()) 0x14000000 else 0x33FFFFFF)
                    target.setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
                }
            }

            // Style 13 uses the accent fill when focused but clears the background entirely when
            // unfocused.
            13 -> {
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    s.setColor(AppPrefs.accentColor())
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    s.setColor(Color.TRANSPARENT)
                    // These are the lowest text alphas in the listener, 0x42 in the light theme and 0x5C
                    // in the dark theme. They suit a transparent unfocused background.
                    target.setTextColor(if (AppPrefs.isLightTheme()) 0x42000000 else 0x5CFFFFFF)
                }
            }

            14 -> {
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    s.setColor(AppPrefs.accentColor())
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    s.setColor(if (AppPrefs.isLightTheme()) 0x14000000 else 0x33FFFFFF)
                    target.setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
                }
            }

            // Styles 15 and 16 behave the same and are the only styles that change the typeface.
            15 -> {
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    s.setColor(AppPrefs.accentColor())
                    // Here the focused text colour follows the theme. In the light theme the text is
                    // near-black on the accent fill rather than white.
                    target.setTextColor(if (!AppPrefs.isLightTheme()) 0xF5FFFFFF.toInt() else 0xDE000000.toInt())
                    // Bold is set on focus and Typeface.DEFAULT on blur, so the weight always
                    // follows focus. Any typeface the view had before its first focus change is
                    // replaced.
                    target.typeface = Typeface.DEFAULT_BOLD
                } else {
                    s.setColor(Color.TRANSPARENT)
                    target.setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
                    target.typeface = Typeface.DEFAULT
                }
            }

            16 -> {
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    s.setColor(AppPrefs.accentColor())
                    target.setTextColor(if (!AppPrefs.isLightTheme()) 0xF5FFFFFF.toInt() else 0xDE000000.toInt())
                    target.typeface = Typeface.DEFAULT_BOLD
                } else {
                    s.setColor(Color.TRANSPARENT)
                    target.setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
                    target.typeface = Typeface.DEFAULT
                }
            }

            17 -> {
                val s = target.background as GradientDrawable
                // When focused, opacity() is multiplied by 255 and truncated before it goes to
                // ThemeAccent.withAlpha, so 0.5 gives 127. When unfocused, a fixed tint with alpha
                // 0x1F (light theme) or 0x33 (dark theme) is used instead.
                s.setColor(
                    if (hasFocus) ThemeAccent.withAlpha((ThemeAccent.opacity() * 255).toInt())
                    else (if (AppPrefs.isLightTheme()) 0x1F000000 else 0x33FFFFFF)
                )
                // Text follows the same rule as in style 10: alpha-0xF5 white when focused,
                // otherwise the dimmed colour for the theme.
                target.setTextColor(if (hasFocus) 0xF5FFFFFF.toInt() else if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
            }

            // Styles 18 to 22 are the same as each other and as style 0, so a change to this look
            // has to be made in each of these branches.
            18 -> {
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val alpha = ((if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88) * 255).toInt()
                    s.setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)))
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    s.setColor(Color.TRANSPARENT)
                    target.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                }

            }

            // Style 19 repeats style 18 in both states.
            19 -> {
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val alpha = ((if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88) * 255).toInt()
                    s.setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)))
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    s.setColor(Color.TRANSPARENT)
                    target.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                }
            }

            // Style 20 repeats style 18 in both states.
            20 -> {
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val alpha = ((if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88) * 255).toInt()
                    s.setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)))
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    s.setColor(Color.TRANSPARENT)
                    target.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                }
            }

            // Style 21 repeats style 18 in both states.
            21 -> {
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val alpha = ((if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88) * 255).toInt()
                    s.setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)))
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    s.setColor(Color.TRANSPARENT)
                    target.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                }
            }

            // Style 22 repeats style 18 in both states.
            22 -> {
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    val alpha = ((if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88) * 255).toInt()
                    s.setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)))
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    s.setColor(Color.TRANSPARENT)
                    target.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                }
            }

            23 -> {
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    // As in style 0, a dark-theme videoCardThemeAlpha() of 0.6 gives an alpha of
                    // 153, and the light theme gives 224.
                    val alpha = ((if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88) * 255).toInt()
                    s.setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)))
                    // Like 15 and 16, style 23 switches the focused text to near-black in the
                    // light theme, while its unfocused look matches styles 18 to 22.
                    target.setTextColor(if (!AppPrefs.isLightTheme()) 0xF5FFFFFF.toInt() else 0xDE000000.toInt())
                } else {
                    s.setColor(Color.TRANSPARENT)
                    target.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                }
            }

            else -> {
                // Any index outside 0 to 23, negative ones included, lands here, so an unknown
                // index still gets a styled card rather than being left unchanged.
                val s = target.background as GradientDrawable
                if (hasFocus) {
                    val c = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    // The else branch uses alpha 140 in the dark theme, slightly more opaque than the
                    // 120 used by 2, 6 and 10.
                    val alpha = if (AppPrefs.isLightTheme()) ((if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88) * 255).toInt() else 140
                    s.setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)))
                    // As in style 2, the stroke is cleared in both states, so the outline never
                    // depends on the order of focus changes.
                    s.setStroke(0, 0)
                    target.setTextColor(0xF5FFFFFF.toInt())
                } else {
                    s.setColor(if (AppPrefs.isLightTheme()) 0xFFEDEEF0.toInt() else 0xFF1F1F1F.toInt())
                    s.setStroke(0, 0)
                    // Unfocused text follows the theme just as in style 2, and in the dark theme
                    // it matches the focused text colour.
                    target.setTextColor(if (!AppPrefs.isLightTheme()) 0xF5FFFFFF.toInt() else 0xDE000000.toInt())
                }
            }
        }
    }
}
