package com.brivovia.payment.lib.util.text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

/**
 * Builds a styled text from segments, each with its own styles.
 */
public class SpanBuilder {

	public static class Segment {
		public String text;
		public CharacterStyle[] styles;
	}

	/** A text size in pixels. */
	public static CharacterStyle sizeSpan(int px) {
		return new AbsoluteSizeSpan(px);
	}

	public static CharacterStyle colorSpan(int color) {
		return new ForegroundColorSpan(color);
	}

	/** The segments joined in order, each styled over its own range. */
	public static SpannableStringBuilder build(Segment[] segments) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		for (Segment segment : segments) {
			int start = builder.length();
			builder.append(segment.text);
			for (CharacterStyle style : segment.styles) {
				builder.setSpan(style, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}
}
