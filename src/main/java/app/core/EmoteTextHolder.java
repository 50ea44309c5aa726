/*
 * Shows one emote token as the text of a list item and restyles it when its selection changes.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

public final class EmoteTextHolder extends BindableViewHolder {

	public final EmotePicker style;

	public final TextView textView;

	@Override
	public void bind(ReplyEmote entry) {
		UtilsKt.checkParameterIsNotNull("emote", entry);
		String token = entry.token;
		textView.setText(token);
		TextView tv = this.textView;
		// The token also serves as the content description for accessibility; the selection style
		// follows whether the view has focus right now.
		tv.setContentDescription(token);
		setSelected(tv.hasFocus());
	}

	@Override
	public void setSelected(boolean selected) {
		// Gets the background for the given state from the picker style on every call.
		GradientDrawable d = EmotePicker.createBackground(style, selected);
		textView.setBackground(d);
		// Selected text always uses this color. Unselected text switches to the second color only
		// in the light theme.
		int textColor = -167772161;
		if (!selected) {
			AppPrefs prefs = AppPrefs.INSTANCE;
			if (AppPrefs.isLightTheme()) {
				textColor = -570425344;
			}
		}
		textView.setTextColor(textColor);
	}

	public EmoteTextHolder(EmotePicker style, TextView textView) {
		super(textView);
		this.style = style;
		this.textView = textView;
	}
}
