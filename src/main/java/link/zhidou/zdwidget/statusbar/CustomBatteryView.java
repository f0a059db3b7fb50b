/*
 * Draws a battery icon as a FrameLayout that hosts an inflated layout: a body image, a
 * positive-terminal view, a charging image and two percentage labels, one inside the body and one
 * beside it. The constructors read the XML attributes once, and refreshColor picks the built-in
 * drawables for a light or dark variant. Callers push a level and a status through the setters,
 * which store them and post updateBatteryLevel. That method picks each image by status and level
 * band, preferring custom resources, then sets the drawable level and the label text. onMeasure
 * sizes everything from the height alone.
 */
package link.zhidou.zdwidget.statusbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import link.zhidou.zdwidget.R;

public class CustomBatteryView extends FrameLayout {

	private ImageView mIvBody;
	private ImageView mIvCharging;
	private View mVPositive;
	private TextView mTvContent;
	private TextView mTvContentOutside;

	private boolean mShowProgressText;
	private boolean mShowProgressOutside;
	/**
	 * Level scaled by 100, so 0..100 percent becomes 0..10000, the range Drawable.setLevel uses;
	 * 2000 and 5000 are the 20% and 50% band limits.
	 */
	private int mCurrentLevel;
	/**
	 * A BatteryManager status constant; charging or full selects the charging images whatever the
	 * level is.
	 */
	private int mCurrentState;
	private int mColorText;
	/**
	 * Built-in drawables, reassigned by refreshColor for the light or dark variant; they are the
	 * last fallback in every lookup.
	 */
	private int mResBodyBg;
	private int mResPositiveBg;
	private int mResBodyLowSrc;
	private int mResBodyWarningSrc;
	private int mResBodyIdleSrc;
	private int mResBodyChargingSrc;

	/**
	 * Resource ids read from XML attributes, 0 when unset; these general ones apply to every
	 * state.
	 */
	private int mCustomBodyBg;
	private int mCustomPositiveBg;
	private int mCustomBodyLowSrc;
	private int mCustomBodyWarningSrc;
	private int mCustomBodyIdleSrc;
	private int mCustomBodyChargingSrc;

	/**
	 * Per-state overrides, 0 when unset; they take precedence over the general ones above.
	 */
	private int mCustomBodyBgLow;
	private int mCustomBodyBgWarning;
	private int mCustomBodyBgIdle;
	private int mCustomBodyBgCharging;
	private int mCustomPositiveBgLow;
	private int mCustomPositiveBgWarning;
	private int mCustomPositiveBgIdle;
	private int mCustomPositiveBgCharging;

	public CustomBatteryView(@NonNull Context context) {
		this(context, null);
	}

	public CustomBatteryView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomBatteryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context, attrs);
	}

	// 允许自定义效果
	// 所有未设置的都用系统内置的
	// 优先级 状态级>通用级>系统内置
	private void init(Context context, @Nullable AttributeSet attrs) {
		// Inflated with attachToRoot false and then added by hand, so the layout's root becomes a
		// child of this FrameLayout.
		View battery = LayoutInflater.from(context).inflate(R.layout.zdwidget_statusbar_battery, this, false);
		this.addView(battery);

		mIvBody = battery.findViewById(R.id.ivBody);
		mIvCharging = battery.findViewById(R.id.ivCharging);
		mVPositive = battery.findViewById(R.id.vPositive);
		mTvContent = battery.findViewById(R.id.tvContent);
		mTvContentOutside = battery.findViewById(R.id.tvContentOutside);

		// Without attrs, the light variant is used and the flags and text color keep Java
		// defaults, false and 0.
		boolean isUseLightColor = true;

		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BatteryView);

			isUseLightColor = ta.getBoolean(R.styleable.BatteryView_battery_use_light_color, true);
			mShowProgressText = ta.getBoolean(R.styleable.BatteryView_battery_show_progress_text, true);
			mShowProgressOutside = ta.getBoolean(R.styleable.BatteryView_battery_show_progress_text_outside, false);
			int paddingLeft = ta.getDimensionPixelSize(R.styleable.BatteryView_battery_show_progress_padding_left,
					mIvBody.getPaddingLeft());
			int paddingRight = ta.getDimensionPixelSize(R.styleable.BatteryView_battery_show_progress_padding_left,
					mIvBody.getPaddingRight());
			int paddingTop = ta.getDimensionPixelSize(R.styleable.BatteryView_battery_show_progress_padding_left,
					mIvBody.getPaddingTop());
			int paddingBottom = ta.getDimensionPixelSize(R.styleable.BatteryView_battery_show_progress_padding_left,
					mIvBody.getPaddingBottom());
			mIvBody.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			// The default text color follows the variant: white for the light one, dark grey
			// otherwise.
			mColorText = ta.getColor(R.styleable.BatteryView_battery_show_progress_text_color,
					Color.parseColor(isUseLightColor ? "#ffffff" : "#222222"));
			mCustomBodyBg = ta.getResourceId(R.styleable.BatteryView_battery_bg_img, 0);
			mCustomBodyLowSrc = ta.getResourceId(R.styleable.BatteryView_battery_low_img, 0);
			mCustomBodyWarningSrc = ta.getResourceId(R.styleable.BatteryView_battery_warning_img, 0);
			mCustomBodyIdleSrc = ta.getResourceId(R.styleable.BatteryView_battery_idle_img, 0);
			mCustomBodyChargingSrc = ta.getResourceId(R.styleable.BatteryView_battery_charging_img, 0);
			mCustomPositiveBg = ta.getResourceId(R.styleable.BatteryView_battery_positive_img, 0);

			mCustomBodyBgLow = ta.getResourceId(R.styleable.BatteryView_battery_low_bg_img, 0);
			mCustomBodyBgWarning = ta.getResourceId(R.styleable.BatteryView_battery_warning_bg_img, 0);
			mCustomBodyBgIdle = ta.getResourceId(R.styleable.BatteryView_battery_idle_bg_img, 0);
			mCustomBodyBgCharging = ta.getResourceId(R.styleable.BatteryView_battery_charging_bg_img, 0);

			mCustomPositiveBgLow = ta.getResourceId(R.styleable.BatteryView_battery_low_positive_img, 0);
			mCustomPositiveBgWarning = ta.getResourceId(R.styleable.BatteryView_battery_warning_positive_img, 0);
			mCustomPositiveBgIdle = ta.getResourceId(R.styleable.BatteryView_battery_idle_positive_img, 0);
			mCustomPositiveBgCharging = ta.getResourceId(R.styleable.BatteryView_battery_charging_positive_img, 0);

			// Recycled once every value is read; the TypedArray must not be used after this.
			ta.recycle();
		}

		// The inner label shows only when text is on and not placed outside; the outer label needs
		// both flags on.
		mTvContent.setVisibility(mShowProgressOutside || !mShowProgressText ? GONE : VISIBLE);
		mTvContentOutside.setVisibility(!mShowProgressOutside || !mShowProgressText ? GONE : VISIBLE);
		// Called at construction so the built-in fallbacks are set before the first posted update
		// runs.
		refreshColor(isUseLightColor);
	}

	/**
	 * Returns the first id that is set, since 0 means unset because getResourceId defaults to 0 in
	 * init; for example, (0, 0, darkId) gives darkId, and all zeros give 0.
	 */
	private static int firstNonZero(int... values) {
		for (int value : values) {
			if (value != 0) {
				return value;
			}
		}
		return 0;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredHeight;
		int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
		// EXACTLY and AT_MOST both take the given size as the height; UNSPECIFIED falls back to
		// 25dp scaled by the display density.
		switch (heightMeasureMode) {
			case MeasureSpec.EXACTLY:
			case MeasureSpec.AT_MOST:
				measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
				break;
			default:
				measuredHeight = (int) (25 * getContext().getResources().getDisplayMetrics().density);
				break;
		}

		// Width is twice the height, so a 40px-high view starts 80px wide before any outside label
		// is added.
		int measuredWidth = 2 * measuredHeight;
		if (mShowProgressOutside) {
			measuredWidth += getContext().getResources().getDimensionPixelSize(R.dimen.dp_3);

			int contentHeight = measuredHeight - getContext().getResources().getDimensionPixelSize(R.dimen.dp_2);
			if (mShowProgressText) {
				mTvContentOutside.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentHeight);
				// The text size equals the content height, and the label width fits the widest
				// value "100%" plus one pixel, so the view width does not change as the level
				// changes.
				int textWidth = (int) (mTvContentOutside.getPaint().measureText("100%") + 1);
				mTvContentOutside.setWidth(textWidth);
				measuredWidth += textWidth;
			}
			// The icon is 2/3 of the content height high and contentHeight*33/49 wide; content
			// height 49 gives height 32 and width 33.
			mIvCharging.getLayoutParams().height = (int) (contentHeight * 2 / 3F);
			mIvCharging.getLayoutParams().width = (int) (contentHeight / 49F * 33F);
		} else {
			// For height 40 the width is 80 and contentHeight is 26, so the text is 26px and the
			// icon is 26 high and 17 wide.
			int contentHeight = (int) (measuredWidth / 3F);
			mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentHeight);
			mIvCharging.getLayoutParams().height = contentHeight;
			mIvCharging.getLayoutParams().width = (int) (contentHeight / 49F * 33F);
		}

		// Layout params are changed during measure, before super.onMeasure measures the children
		// with them.
		mVPositive.getLayoutParams().height = measuredHeight / 3;
		// EXACTLY specs make the computed size the measured size of this view and bound the
		// children's pass.
		super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
	}

	/**
	 * Only the built-in fallback ids change here; mColorText stays as read in init, so the text
	 * and charging tint keep their color.
	 */
	public void refreshColor(boolean isUseLightColor) {
		if (isUseLightColor) {
			mResBodyBg = R.drawable.zdwidget_statusbar_battery_bg_light;
			mResBodyLowSrc = R.drawable.zdwidget_statusbar_battery_clip_energy_low;
			mResBodyWarningSrc = R.drawable.zdwidget_statusbar_battery_clip_energy_warning;
			mResBodyIdleSrc = R.drawable.zdwidget_statusbar_battery_clip_idle_light;
			mResBodyChargingSrc = R.drawable.zdwidget_statusbar_battery_clip_chargine;
			mResPositiveBg = R.drawable.zdwidget_statusbar_battery_positive_bg_light;
		} else {
			mResBodyBg = R.drawable.zdwidget_statusbar_battery_bg_dark;
			mResBodyLowSrc = R.drawable.zdwidget_statusbar_battery_clip_energy_low;
			mResBodyWarningSrc = R.drawable.zdwidget_statusbar_battery_clip_energy_warning;
			mResBodyIdleSrc = R.drawable.zdwidget_statusbar_battery_clip_idle_dark;
			mResBodyChargingSrc = R.drawable.zdwidget_statusbar_battery_clip_chargine;
			mResPositiveBg = R.drawable.zdwidget_statusbar_battery_positive_bg_dark;
		}
		// Posted so the views change on the UI thread; if the view is not attached yet, the
		// runnable waits until it is.
		post(new Runnable() {
			@Override
			public void run() {
				mTvContent.setTextColor(mColorText);
				mTvContentOutside.setTextColor(mColorText);
				mIvCharging.setColorFilter(mColorText);
				updateBatteryLevel();
			}
		});
	}

	private void updateBatteryLevel() {
		int bodySrc;
		int bodyBg;
		int positiveBg;
		if (mCurrentState == BatteryManager.BATTERY_STATUS_CHARGING
				|| mCurrentState == BatteryManager.BATTERY_STATUS_FULL) {
			bodySrc = firstNonZero(mCustomBodyChargingSrc, mResBodyChargingSrc);
			bodyBg = firstNonZero(mCustomBodyBgCharging, mCustomBodyBg, mResBodyBg);
			positiveBg = firstNonZero(mCustomPositiveBgCharging, mCustomPositiveBg, mResPositiveBg);
			mIvCharging.setVisibility(VISIBLE);
		} else if (mCurrentLevel < 2000) {
			bodySrc = firstNonZero(mCustomBodyLowSrc, mResBodyLowSrc);
			bodyBg = firstNonZero(mCustomBodyBgLow, mCustomBodyBg, mResBodyBg);
			positiveBg = firstNonZero(mCustomPositiveBgLow, mCustomPositiveBg, mResPositiveBg);
			mIvCharging.setVisibility(GONE);
		} else if (mCurrentLevel < 5000) {
			bodySrc = firstNonZero(mCustomBodyWarningSrc, mResBodyWarningSrc);
			bodyBg = firstNonZero(mCustomBodyBgWarning, mCustomBodyBg, mResBodyBg);
			positiveBg = firstNonZero(mCustomPositiveBgWarning, mCustomPositiveBg, mResPositiveBg);
			mIvCharging.setVisibility(GONE);
		} else {
			bodySrc = firstNonZero(mCustomBodyIdleSrc, mResBodyIdleSrc);
			bodyBg = firstNonZero(mCustomBodyBgIdle, mCustomBodyBg, mResBodyBg);
			positiveBg = firstNonZero(mCustomPositiveBgIdle, mCustomPositiveBg, mResPositiveBg);
			mIvCharging.setVisibility(GONE);
		}

		mIvBody.setImageResource(bodySrc);
		mIvBody.setBackgroundResource(bodyBg);
		mVPositive.setBackgroundResource(positiveBg);
		// Comes after setImageResource so the newly chosen drawable receives the current level,
		// from 0 to 10000.
		mIvBody.getDrawable().setLevel(mCurrentLevel);

		if (mShowProgressOutside) {
			// Integer division undoes the scaling, so 3700 becomes "37%"; only the label chosen by
			// the flag is updated.
			mTvContentOutside.setText(String.format("%s%s", String.valueOf(mCurrentLevel / 100), "%"));
		} else {
			// The inner label shows the number without a percent sign.
			mTvContent.setText(String.valueOf(mCurrentLevel / 100));
		}
	}

	public void setBatteryLevel(int level) {
		// The status is unknown, so this overload never selects the charging images.
		setBatteryLevel(level, BatteryManager.BATTERY_STATUS_UNKNOWN);
	}

	public void setBatteryStatus(int status) {
		// Keeps the stored level; only the image set and the charging icon can change.
		this.mCurrentState = status;
		post(() -> updateBatteryLevel());
	}

	public void setBatteryLevel(int level, int status) {
		// There is no range check here: 37 becomes 3700, and values outside 0..100 pass through as
		// they are.
		this.mCurrentLevel = (level * 100);
		this.mCurrentState = status;
		post(() -> updateBatteryLevel());
	}

}
