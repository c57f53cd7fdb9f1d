/*
 * A LinearLayout that reads its animation duration from the SlidingPanel styleable attributes and
 * loads the fade animation when it is built. Its nested SavedState writes an open flag as an int
 * after the base view state, so the flag can be parcelled and read back in the same order.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	private int duration = 300;
	private boolean isOpen = false;
	private Animation animation = null;
	
	/**
	 * Created during field initialisation, before the constructor body runs, and given this panel.
	 */
	Animation.AnimationListener animationListener = new PanelAnimationListener(this);

	public SlidingPanel(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// Read stylable properties
		TypedArray stylables = context.obtainStyledAttributes(attrs, 
				R.styleable.SlidingPanel,
				0, 0);
		
		// 300 ms is kept when the layout leaves it unset.
		this.duration = stylables.getInt(R.styleable.SlidingPanel_duration, 300);
		stylables.recycle();

		animation = AnimationUtils.loadAnimation(context, R.anim.fade);
		
		String message = "SlidingPanel construct isOpen: " + isOpen;
	}

	static class SavedState extends View.BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
		int isOpen;
	
		/**
		 * Constructor called from {@link #CREATOR}
		 */
		private SavedState(final Parcel in) {
			super(in);
			// Read after super(in) so the int follows the base state, matching the order in
			// writeToParcel.
			isOpen = in.readInt();
		}
	
		// Lets the creator reach the private constructor
		SavedState(final Parcel in, final byte unused) {
			this(in);
		}
	
		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(isOpen);
		}
	}
}
