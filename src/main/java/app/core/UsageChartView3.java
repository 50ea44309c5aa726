/*
 * Draws a shaded band, then for each slot from currentSlot to lastSlot paints its state segments,
 * with the visible range stretched across the whole width. It then adds edge lines, start and end
 * time labels and evenly spaced interior ticks. Callers fill slotStates and slotEnds; until both
 * hold 288 entries, only the band is drawn.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.elvetix.bt.R;

// 当日使用时间轴视图：288 个 5 分钟槽位按状态分色绘制，顶部标注时间刻度
public final class UsageChartView3 extends View {

	/**
	 * The first slot drawn, clamped to 0..287.
	 */
	public int currentSlot;
	public final Paint fillPaint = new Paint();
	public final Paint textPaint;
	// 每个槽位的状态切换点：低 2 位为状态，其余位为槽内毫秒偏移
	public int[][] slotStates;
	// 每个槽位最后一段的结束毫秒偏移，负数表示没有数据
	public int[] slotEnds;
	/**
	 * The last slot drawn. It defaults to 287 and is clamped between currentSlot and 287.
	 */
	public int lastSlot;
	public final float density;
	public final String hourFormat;

	public UsageChartView3(Context context) {
		super(context);
		fillPaint.setStyle(Paint.Style.FILL);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(AppPrefs.INSTANCE.isLightTheme() ? 0x73000000 : 0xADFFFFFF);
		int screenWidth = AppContextHolder.screenWidthPx;
		// The screen width must be known before construction, or this throws.
		if (screenWidth <= 0) {
			throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
		}
		// Text size scales with screen width: 10 px on a 960 px screen, 20 px on a 1920 px screen.
		textPaint.setTextSize(screenWidth / 960f * 10f);
		slotStates = new int[0][];
		slotEnds = new int[0];
		lastSlot = 287;
		screenWidth = AppContextHolder.screenWidthPx;
		if (screenWidth <= 0) {
			throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
		}
		// The same scale as above, so 1920 px gives 2.0. It sizes every margin and padding.
		density = screenWidth / 960f;
		String string = context.getString(R.string.usage_hour_tick);
		UtilsKt.checkNotNullParam("getString(...)", string);
		hourFormat = string;
	}

	@Override
	public void onDraw(Canvas canvas) {
		float w = getWidth();
		// The space above the band holds the time labels, and a margin of 4 units is left below
		// it.
		float top = 14f * density;
		float bot = getHeight() - 4f * density;

		fillPaint.setColor(AppPrefs.INSTANCE.isLightTheme() ? 0x14000000 : 0x1AFFFFFF);
		canvas.drawRect(0, top, w, bot, fillPaint);

		// The arrays must hold exactly one entry per slot, or only the background stays drawn.
		if (slotStates.length != 288
			|| slotEnds.length != 288) return;

		// For example, currentSlot 100 with lastSlot 50 gives a right edge of 100, so one slot
		// spans the whole width.
		int activeLeft = UtilsKt.coerceIn(currentSlot, 0, 287);
		int activeRight = UtilsKt.coerceIn(lastSlot, activeLeft, 287);
		int slotCount = activeRight - activeLeft + 1;
		if (slotCount < 1) slotCount = 1;
		// Width of one slot. All 288 slots on a 576 px view give 2 px each.
		float uw = w / slotCount;
		int halfHeight = (int) ((top + bot) / 2);

		for (int s = activeLeft; s <= activeRight; s++) {
			int[] states = slotStates[s];
			if (states.length == 0) continue;
			int slotEnd = slotEnds[s];
			// A negative end marks a slot with no data.
			if (slotEnd < 0) continue;
			float slotX = (s - activeLeft) * uw;

			for (int i = 0; i < states.length; i++) {
				int code = states[i];
				// Low two bits give the state. For example, code 4002 is 1000 shifted left by 2
				// plus 2, so state 2 starts at 1000 ms into the slot.
				SlotState state = (SlotState) SlotState.stateByCode.get(code & 3);
				int startMillis = code >>> 2;
				// A segment ends where the next one starts, or at slotEnd if it is the slot's last
				// segment.
				int endMillis = (i + 1 < states.length) ? (states[i + 1] >>> 2) : slotEnd;
				if (endMillis <= startMillis) continue;
				// 一个槽位为 300000 毫秒（5 分钟）
				float pixelLeft = (int) (uw * startMillis / 300000f + slotX);
				float pixelRight = (int) (uw * endMillis / 300000f + slotX);
				// Positions are truncated to whole pixels, so a very short segment can collapse to
				// zero width and is skipped.
				if (pixelRight <= pixelLeft) continue;
				// Ordinal 0 paints nothing, 1 is blue, 2 is orange, and 3 is orange with purple
				// over its upper half.
				switch (state.ordinal()) {
					case 0:
						break;
					case 1:
						fillPaint.setColor(0xFF4FC3F7);
						canvas.drawRect(pixelLeft, top, pixelRight, bot, fillPaint);
						break;
					case 2:
						fillPaint.setColor(0xFFFFB74D);
						canvas.drawRect(pixelLeft, top, pixelRight, bot, fillPaint);
						break;
					case 3:
						fillPaint.setColor(0xFFFFB74D);
						canvas.drawRect(pixelLeft, top, pixelRight, bot, fillPaint);
						fillPaint.setColor(0xFFAB47BC);
						canvas.drawRect(pixelLeft, top, pixelRight, halfHeight, fillPaint);
						break;
					default:
						throw new ActionException(1, false);
				}
			}
		}

		// Five minutes per slot. Slots 0..287 cover minute 0 to minute 1440.
		int drawStartMinutes = activeLeft * 5;
		int drawEndMinutes = (activeRight + 1) * 5;
		int visMinutes = drawEndMinutes - drawStartMinutes;
		// The tick step grows with the visible span: 60 minutes gives a step of 15, and 1440
		// minutes gives a step of 180.
		int step = (visMinutes <= 30) ? 5
			: (visMinutes <= 90) ? 15
			: (visMinutes <= 180) ? 30
			: (visMinutes <= 360) ? 60
			: (visMinutes <= 720) ? 120 : 180;
		fillPaint.setColor(AppPrefs.INSTANCE.isLightTheme() ? 0x1F000000 : 0x33FFFFFF);
		String startTimeLabel = formatTime(drawStartMinutes);
		String endTimeLabel   = formatTime(drawEndMinutes);
		float startLabelWidth = textPaint.measureText(startTimeLabel);
		float endLabelWidth   = textPaint.measureText(endTimeLabel);
		canvas.drawLine(0.5f,     top, 0.5f,     bot, fillPaint);
		canvas.drawLine(w - 0.5f, top, w - 0.5f, bot, fillPaint);
		float labelPadding = 2 * density;
		float textBaseline = top - labelPadding;
		canvas.drawText(startTimeLabel, labelPadding, textBaseline, textPaint);
		canvas.drawText(endTimeLabel, w - endLabelWidth - labelPadding, textBaseline, textPaint);
		// Interior ticks are drawn only farther than this from either edge, so their labels cannot
		// overlap the start and end labels.
		float labelHalfWidth = 6f * density + Math.max(startLabelWidth, endLabelWidth);
		// Starts at the first multiple of step at or after the start: a start of 505 with a step
		// of 60 gives 540.
		for (int t = (int) Math.ceil(drawStartMinutes / (double) step) * step;
			 t <= drawEndMinutes;
			 t += step) {
			// The ends already carry their own labels.
			if (t <= drawStartMinutes || t >= drawEndMinutes) continue;
			float gx = (t - drawStartMinutes) / (float) visMinutes * w;
			if (gx > labelHalfWidth && gx < w - labelHalfWidth) {
				canvas.drawLine(gx, top, gx, bot, fillPaint);
				canvas.drawText(formatTime(t), gx + labelPadding, textBaseline, textPaint);
			}
		}
	}

	public String formatTime(int totalMin) {
		int h = totalMin / 60, m = totalMin % 60;
		// 90 gives "1:30". 120 fills the hour format with 2, and 1440 fills it with 24.
		return m == 0 ? String.format(hourFormat, h) : String.format("%d:%02d", h, m);
	}
}
