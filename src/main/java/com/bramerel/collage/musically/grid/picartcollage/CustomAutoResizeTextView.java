/*
 * Picks the largest text size, from a minimum up to the requested size, at which the view's text
 * fits inside its padded area. Each setter that changes layout (text, size, line limit, caps,
 * typeface, view size) calls autofit. autofit measures the content box and copies the paint, then
 * runs a binary search that asks SizeTester whether each candidate size fits. The size found is
 * applied in pixels through the superclass and reported to the listener. The paint copy, content
 * width, box and line-spacing fields are shared between autofit and the tester.
 */
package com.bramerel.collage.musically.grid.picartcollage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;

public class CustomAutoResizeTextView extends AppCompatTextView
{
	/**
	 * Receives each size, in pixels, that a fit has just applied.
	 */
	public interface OnAutoResizeListener
	{
		void onTextSizeChanged(int textSize);
	}


	/**
	 * Answers whether the current text fits a box at a given size. It returns -1 when it fits and
	 * 1 when it does not, and binarySearch uses that sign to move up or down.
	 */
	class SizeTester implements TextSizeTester
	{
		/**
		 * Reused for every test. Only right and bottom are set, and it is then moved to the origin
		 * so only its size is compared with the box.
		 */
		final RectF textBounds = new RectF();
		final CustomAutoResizeTextView view;


		SizeTester(CustomAutoResizeTextView view)
		{
			this.view = view;
		}

		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public int testSize(int size, RectF availableSpace)
		{
			boolean singleline, wordBreak;

			// Probes on the paint copy rather than the view's own paint, so testing never changes
			// what is drawn.
			textPaint.setTextSize(size);

			TransformationMethod method = view.getTransformationMethod();
			// Measures the text as displayed, for example upper-cased when all caps is on, since
			// the transformation can change widths.
			String text = method != null ? method.getTransformation(view.getText(), view).toString()
					: view.getText().toString();
			// getMaxLines returns the tracked field, so only a limit of exactly 1 measures as one
			// unwrapped line; -1 (no limit) or any other count builds a wrapped layout.
			if (view.getMaxLines() == 1)
			{
				singleline = true;
			}
			else
			{
				singleline = false;
			}


			if (!singleline)
			{
				// Wraps at the content width with the stored line spacing; the layout's height
				// becomes the needed height.
				final StaticLayout layout = new StaticLayout(text, view.textPaint, view.textWidth,
						Layout.Alignment.ALIGN_NORMAL, view.lineSpacingMultiplier, view.lineSpacingExtra, true);
				// More lines than the limit counts as too big, whatever the height.
				if ((view.getMaxLines() != -1) && (layout.getLineCount() > view.getMaxLines()))
				{
					return 1;
				}
				textBounds.bottom = layout.getHeight();

				// Check that the text doesn't break between words in aggressive cases, and also check for right bound (the width of the textView).
				final int linecount = layout.getLineCount();
				int textWidthLocale = -1;
				// Every line but the last must end right after a space or hyphen, otherwise a word
				// was split and the size is rejected; the loop also keeps the widest line.
				for (int i = 0; i < linecount; i++)
				{
					final int end = layout.getLineEnd(i);
					if ((i < (linecount - 1)) && (end > 0))
					{
						try
						{
							if (view.isWordBreak(text.charAt(end - 1), text.charAt(end)))
							{

								wordBreak = true;
							}
							else
							{
								wordBreak = false;
							}
							if (!wordBreak)
								return 1;
						}
						catch (StringIndexOutOfBoundsException e)
						{
							// Rethrows with the text and break offset appended so the failing
							// input shows in the trace.
							throw new StringIndexOutOfBoundsException(e.getMessage() + "\nText: " + text
									+ ", end value: " + Integer.toString(end));
						}
					}
					// Keeps the widest line, e.g. lines of 80 and 95 px leave 95.
					if (textWidthLocale < (layout.getLineRight(i) - layout.getLineLeft(i)))
						textWidthLocale = (int) layout.getLineRight(i) - (int) layout.getLineLeft(i);
				}
				textBounds.right = textWidthLocale;
			}
			else
			{
				// One line needs one line's font spacing in height and the full unwrapped text
				// width.
				textBounds.bottom = view.textPaint.getFontSpacing();
				textBounds.right = view.textPaint.measureText(text);
			}
			textBounds.offsetTo(0, 0);
			// Fits only when both width and height lie inside the box starting at (0,0).
			if (availableSpace.contains(textBounds))
			{
				return -1;

			}
			else
			{
				return 1;
			}
		}
	}

	/**
	 * Negative means the size fits, positive means too big, zero means an exact match.
	 */
	private interface TextSizeTester
	{
		int testSize(int size, RectF availableSpace);
	}

	/**
	 * Box the text must fit in: origin (0,0), right is the content width, bottom the content
	 * height, both refreshed by autofit.
	 */
	private final RectF availableSpace = new RectF();

	private OnAutoResizeListener listener;

	/**
	 * Last values passed to setLineSpacing, used when building test layouts.
	 */
	private float lineSpacingMultiplier = 1.0f;
	private float lineSpacingExtra = 0.0f;

	/**
	 * Lower bound of the search, 12 sp converted to pixels unless set.
	 */
	private float minTextSize;
	/**
	 * Upper bound of the search in pixels; the size the text gets when it fits.
	 */
	private float textSize;

	/**
	 * Measuring copy of the view's paint, replaced on each autofit.
	 */
	private TextPaint textPaint;

	/**
	 * Line limit as tracked by the setters here; -1 means no limit.
	 */
	private int maxLines;

	/**
	 * Stays false while the superclass constructor runs, so setters it calls reach autofit before
	 * sizeTester and the other fields exist, and autofit returns early.
	 */
	private boolean initialized = false;

	private final TextSizeTester sizeTester;

	/**
	 * Content width set by autofit and used as the wrap width in tests.
	 */
	private int textWidth;

	public CustomAutoResizeTextView(Context context)
	{
		this(context, null, android.R.attr.textViewStyle);
	}

	public CustomAutoResizeTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.textViewStyle);

	}

	public CustomAutoResizeTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		textSize = getTextSize();
		textPaint = new TextPaint(getPaint());
		// Still 0 when no line setter ran during superclass construction; -1 marks no limit.
		if (maxLines == 0)
			maxLines = -1;
		sizeTester = new SizeTester(this);
		initialized = true;

	}

	/**
	 * Finds the largest size in start..end-1 the tester accepts. E.g. start 12, end 20: 15 fits
	 * (lo 16), 17 fails (hi 16, lastBest 16), 16 fits (lastBest 16, lo 17), loop ends, 16
	 * returned. When end <= start the loop never runs and start is returned.
	 */
	private int binarySearch(int start, int end, TextSizeTester sizeTester, RectF availableSpace)
	{
		int lastBest = start;
		int lo = start;
		int hi = end - 1;
		int mid = 0;
		while (lo <= hi)
		{
			// Unsigned shift halves the sum without sign trouble on overflow.
			mid = (lo + hi) >>> 1;
			final int midValCmp = sizeTester.testSize(mid, availableSpace);
			if (midValCmp < 0)
			{
				// Records lo before raising it; lo has already been shown to fit or is the start.
				lastBest = lo;
				lo = mid + 1;
			}
			else if (midValCmp > 0)
			{
				hi = mid - 1;
				lastBest = hi;
			}
			else
			{
				return mid;
			}
		}
		// make sure to return last best
		return lastBest;

	}

	/**
	 * Recomputes the box from the measured size minus compound padding and searches again.
	 */
	private void autofit()
	{
		if (!initialized)
			return;
		int startSize = (int) minTextSize;
		final int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
		textWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// Zero or negative width means the view has not been measured yet, so nothing is fitted.
		if (textWidth <= 0)
			return;
		// A fresh copy picks up typeface or other paint changes since the last fit.
		textPaint = new TextPaint(getPaint());
		availableSpace.right = textWidth;
		availableSpace.bottom = heightLimit;
		applyTextSize(startSize);
	}

	private void applyTextSize(int startSize)
	{
		// Applies through super.setTextSize in pixels; calling this class's setTextSize would
		// instead overwrite the target size and start autofit again.
		final int suggestSize = binarySearch(startSize, (int) textSize, sizeTester, availableSpace);
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, suggestSize);
		if (listener != null)
			listener.onTextSizeChanged(suggestSize);
	}

	/**
	 * Only the character ending the line is checked; the next character does not affect the
	 * result.
	 */
	public boolean isWordBreak(char left, char right)
	{
		if (left == ' ' || left == '-')
			return true;
		return false;
	}

	/**
	 * Returns the maximum number of lines you can enter in the text box. If maxLines hasn't
	 * been explicitly set (ie there is no maximum) -1 will be returned.
	 */
	@Override
	public int getMaxLines()
	{
		return maxLines;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Refits only when the dimensions really changed.
		if (w != oldw || h != oldh)
			autofit();
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after)
	{
		super.onTextChanged(text, start, before, after);
		autofit();
	}

	@Override
	public void setAllCaps(boolean allCaps)
	{
		super.setAllCaps(allCaps);
		autofit();
	}

	@Override
	public void setLineSpacing(float add, float mult)
	{
		super.setLineSpacing(add, mult);
		// Stored for the tester's layouts; no refit happens here.
		lineSpacingMultiplier = mult;
		lineSpacingExtra = add;
	}

	@Override
	public void setLines(int lines)
	{
		super.setLines(lines);
		maxLines = lines;
		autofit();
	}

	public void setListener(OnAutoResizeListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void setMaxLines(int maxLines)
	{
		super.setMaxLines(maxLines);
		this.maxLines = maxLines;
		autofit();
	}

	/**
	 * Sets the minimum text size for this view
	 *
	 * @param minTextSize The minimum size to use for this view
	 */
	public void setMinTextSize(float minTextSize)
	{
		this.minTextSize = minTextSize;
		autofit();
	}

	@Override
	public void setSingleLine()
	{
		super.setSingleLine();
		this.maxLines = 1;
		autofit();
	}

	@Override
	public void setSingleLine(boolean singleLine)
	{
		super.setSingleLine(singleLine);
		// Leaving single-line mode clears the limit to -1 rather than restoring an earlier count.
		maxLines = singleLine ? 1 : -1;
		autofit();
	}

	@Override
	public void setTextSize(float textSize)
	{
		// Stored as given and not passed to the superclass; the drawn size changes only when
		// autofit applies its result.
		this.textSize = textSize;
		autofit();
	}

	@Override
	public void setTextSize(int unit, float size)
	{
		final Context c = getContext();
		Resources r;

		// Without a context the system resources supply the display metrics for the conversion.
		if (c == null)
			r = Resources.getSystem();
		else
			r = c.getResources();
		textSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
		autofit();
	}

	@Override
	public void setTypeface(Typeface tf)
	{
		super.setTypeface(tf);
		autofit();
	}
}
