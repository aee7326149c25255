/*
 * Builds a titled message dialog in code, sized from a screen width that the caller passes in.
 * Builder collects the texts, callbacks and options. create() stacks the title, the message and a
 * row of buttons in a vertical LinearLayout. create() also stores the message view in a static
 * field that setMessage edits, so only the most recently created dialog can have its message
 * changed.
 */
package com.brivovia.payment.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.i18n.LocalizedStrings;
import com.brivovia.payment.lib.ui.style.Colors;
import com.brivovia.payment.lib.ui.style.Drawables;
import com.brivovia.payment.ui.page.PageUtil;

/**
 * A dialog with a title, a message and an OK button, optionally a Cancel button. The buttons only
 * run their callbacks; the callbacks dismiss the dialog.
 */
public class ConfirmDialog {
	// The message of the dialog built last
	private static TextView messageView;

	/** Replaces the message of the dialog built last. */
	public static void setMessage(CharSequence message) {
		// Throws a NullPointerException if no dialog has been created yet.
		messageView.setText(message);
	}

	public static class Builder {
		private final Context context;
		private final String title;
		private final String message;
		private final String okText;
		/**
		 * Every size scales from this value through PageUtil.countIntByScreen. The dialog's
		 * content is four fifths of it wide.
		 */
		private final int screenWidth;
		private final ABSCallBack okCallBack;
		private boolean showCancelButton;
		/**
		 * Must be set whenever the Cancel button is shown, because the click handler calls it with
		 * no null check.
		 */
		private ABSCallBack cancelCallBack;
		/**
		 * Applies only to the message. The title is always centered.
		 */
		private int messageGravity = Gravity.LEFT;

		public Builder(Context context, String title, String message, String okText, int screenWidth,
				ABSCallBack okCallBack) {
			this.context = context;
			this.title = title;
			this.message = message;
			this.okText = okText;
			this.screenWidth = screenWidth;
			this.okCallBack = okCallBack;
		}

		public Builder setShowCancelButton(boolean showCancelButton) {
			this.showCancelButton = showCancelButton;
			return this;
		}

		public Builder setCancelCallBack(ABSCallBack cancelCallBack) {
			this.cancelCallBack = cancelCallBack;
			return this;
		}

		public Builder setMessageGravity(int messageGravity) {
			this.messageGravity = messageGravity;
			return this;
		}

		public Dialog create() {
			Dialog dialog = new Dialog(context);
			// Has to come before setContentView, since Android requires window features to be
			// requested before content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			int padding = PageUtil.countIntByScreen(30, screenWidth);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundDrawable(Drawables.background());
			root.setPadding(padding, padding, padding, padding);

			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextColor(Colors.textColor);
			titleView.setTextSize(18);
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			titleView.setGravity(Gravity.CENTER);
			root.addView(titleView);

			// Overwrites the static reference, so setMessage can no longer reach an earlier
			// dialog's message.
			messageView = new TextView(context);
			messageView.setText(message);
			messageView.setTextColor(Colors.textColor);
			messageView.setGravity(messageGravity);
			messageView.setPadding(0, padding, 0, padding);
			root.addView(messageView);

			LinearLayout buttons = new LinearLayout(context);
			// Cancel is added first, so it sits to the left of OK.
			if (showCancelButton) {
				buttons.addView(button(LocalizedStrings.get("cancelBtnTxt"), Colors.secondaryButtonColor, cancelCallBack));
			}
			buttons.addView(button(okText, Colors.buttonColor, okCallBack));
			root.addView(buttons);

			// With screenWidth 1080, 1080 * 4 / 5 gives content 864 pixels wide. The height wraps
			// the title, message and buttons.
			dialog.setContentView(root, new ViewGroup.LayoutParams(screenWidth * 4 / 5,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// A transparent window background means only the root's own drawable shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			return dialog;
		}

		private Button button(String text, int color, final ABSCallBack callBack) {
			int margin = PageUtil.countIntByScreen(10, screenWidth);
			// Width 0 with weight 1 gives each button an equal share of the row. That is half each
			// when Cancel is shown, and the full row for OK alone.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			params.setMargins(margin, 0, margin, 0);
			Button button = new Button(context);
			button.setLayoutParams(params);
			button.setText(text);
			button.setTextColor(Color.WHITE);
			// Both states are round rects with the same scaled radius, one in the button's color
			// and one in the text color.
			button.setBackgroundDrawable(Drawables.pressedStateDrawable(
					Drawables.roundRect(color, PageUtil.countIntByScreen(33, screenWidth)),
					Drawables.roundRect(Colors.textColor, PageUtil.countIntByScreen(33, screenWidth))));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callBack.call();
				}
			});
			return button;
		}
	}
}
