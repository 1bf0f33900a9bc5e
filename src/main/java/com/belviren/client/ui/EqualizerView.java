/*
 * Renders an animated bar meter of numberOfColumns columns, each a stack of numberOfCellsPerColumn
 * cells, with sizes and colors from XML attributes. onRMSChanged maps a decibel reading to a cell
 * count and posts it through a Handler, so setEqualizerLevel runs on the handler's thread.
 * setEqualizerLevel updates columnValues, which onDraw reads to fill each column from the bottom
 * up. Each update jitters the level per column and lowers it toward the edges, and a column that
 * does not rise drops by two cells, so bars fall gradually. Row colors step from a start color
 * toward an end color, and the topmost rows use a peak color.
 */
package com.belviren.client.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.belviren.client.R;

import java.util.Random;

public class EqualizerView extends View {

	private static final int CELL_HEIGHT_DEFAULT = 1;
	private static final int CELL_WIDTH_DEFAULT = 8;
	private static final int CELL_VERTICAL_SPACING_DEFAULT = 1;
	private static final int CELL_HORIZONTAL_SPACING_DEFAULT = 1;
	private static final float RANDOM_FACTOR = 0.3f;
	private static final int NUMBER_OF_PEAK_CELLS = 2;
	private static final int UPDATE_EQ = 0;
	private static final int NUMBER_OF_CELLS_PER_COLUMN_DEFAULT = 16;
	private static final int NUMBER_OF_COLUMNS_DEFAULT = 16;
	private static final int CELL_END_COLOR_DEFAULT = Color.WHITE;
	private static final int CELL_START_COLOR_DEFAULT = Color.WHITE;
	private static final int CELL_PEAK_COLOR_DEFAULT = Color.WHITE;

	private Random random;
	private Paint paint;

	private int cellHeight;
	private int cellWidth;
	private int cellVerticalSpacing;
	private int cellHorizontalSpacing;
	private int numberOfPeakCells;
	private int cellEndColor;
	private int cellStartColor;
	private int cellPeakColor;
	/**
	 * Current height of each column in cells, kept within 0..numberOfCellsPerColumn by
	 * setEqualizerLevel and replaced with zeros by reset.
	 */
	private int[] columnValues;
	private int numberOfCellsPerColumn;
	private int numberOfColumns;

	private Handler handler;

	/**
	 * Per-row change in red from start to end color, set in init by integer division; e.g. a
	 * difference of 255 over 16 rows gives 15.
	 */
	private int dr;

	private int dg;

	private int db;

	public EqualizerView(Context context) {
		super(context);
		init(context, null);
	}
	
	/**
	 * Allocates a zeroed array of numberOfColumns and applies a level, using half height in the
	 * layout editor so the preview shows bars. It calls setEqualizerLevel, so random must already
	 * exist.
	 */
	public void reset() {
		this.columnValues = new int[numberOfColumns];
		setEqualizerLevel(this.isInEditMode()?numberOfCellsPerColumn/2:0);
	}
	
	public EqualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Sets every default first, then overrides them from the EqualizerView styleable when attrs is
	 * given. The peak color falls back to the start color rather than its own default. The color
	 * steps are computed last, from the final start and end colors, and divide by
	 * numberOfCellsPerColumn, so that count must not be 0.
	 */
	public void init(Context context, AttributeSet attrs) {
		this.numberOfColumns = NUMBER_OF_COLUMNS_DEFAULT;
		this.numberOfCellsPerColumn = NUMBER_OF_CELLS_PER_COLUMN_DEFAULT;
		this.numberOfPeakCells = NUMBER_OF_PEAK_CELLS;
		this.cellStartColor = CELL_START_COLOR_DEFAULT;
		this.cellEndColor = CELL_END_COLOR_DEFAULT;
		this.cellPeakColor = CELL_PEAK_COLOR_DEFAULT;
		this.cellHeight = CELL_HEIGHT_DEFAULT;
		this.cellWidth = CELL_WIDTH_DEFAULT;
		this.cellVerticalSpacing = CELL_VERTICAL_SPACING_DEFAULT;
		this.cellHorizontalSpacing = CELL_HORIZONTAL_SPACING_DEFAULT;
		
		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.EqualizerView);
			this.numberOfColumns = a.getInteger(
					R.styleable.EqualizerView_numberOfColumns,
					NUMBER_OF_COLUMNS_DEFAULT);
			this.numberOfCellsPerColumn = a.getInteger(
					R.styleable.EqualizerView_numberOfCellsPerColumn,
					NUMBER_OF_CELLS_PER_COLUMN_DEFAULT);
			this.numberOfPeakCells = a.getInteger(
					R.styleable.EqualizerView_numberOfPeakCells,
					NUMBER_OF_PEAK_CELLS);
			this.cellStartColor = a.getColor(
					R.styleable.EqualizerView_cellStartColor,
					CELL_START_COLOR_DEFAULT);
			this.cellEndColor = a.getColor(
					R.styleable.EqualizerView_cellEndColor,
					CELL_END_COLOR_DEFAULT);
			this.cellPeakColor = a.getColor(
					R.styleable.EqualizerView_cellPeakColor, cellStartColor);
			this.cellHeight = a.getDimensionPixelSize(
					R.styleable.EqualizerView_cellHeight, CELL_HEIGHT_DEFAULT);
			this.cellWidth = a.getDimensionPixelSize(
					R.styleable.EqualizerView_cellWidth, CELL_WIDTH_DEFAULT);
			this.cellVerticalSpacing = a
					.getDimensionPixelSize(
							R.styleable.EqualizerView_cellVerticalSpacing,
							CELL_VERTICAL_SPACING_DEFAULT);
			this.cellHorizontalSpacing = a
					.getDimensionPixelSize(
							R.styleable.EqualizerView_cellHorizontalSpacing,
							CELL_HORIZONTAL_SPACING_DEFAULT);
			a.recycle();
		}
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setTextSize(12);
		this.random = new Random();
		reset();
		// Created on the constructing thread, so levels posted by onRMSChanged from any thread are
		// applied there; the no-argument Handler constructor needs a Looper on that thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_EQ:
					setEqualizerLevel(msg.arg1);
				default:
					break;
				}
			}
		};
		
		dr = (Color.red(cellEndColor) - Color.red(cellStartColor))
				/ numberOfCellsPerColumn;
		dg = (Color.green(cellEndColor) - Color.green(cellStartColor))
				/ numberOfCellsPerColumn;
		db = (Color.blue(cellEndColor) - Color.blue(cellStartColor))
				/ numberOfCellsPerColumn;
		
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height;
		int x;
	    int y;
	    int startX;
	    int startY;

		height = getMeasuredHeight();
		startX = this.getPaddingLeft();
		startY = height - this.getPaddingBottom();
		// startY is the top of the bottom row: the bottom edge minus bottom padding, minus one
		// cell height.
		startY -= cellHeight;
		
		y = startY;
		int r = Color.red(cellStartColor);
		int g = Color.green(cellStartColor);
		int b = Color.blue(cellStartColor);
		
		// Rows are drawn bottom-up, shifting the color gradient each row
		for (int j = 0; j < numberOfCellsPerColumn; j++) {
			x = startX;
			boolean setColor = false;
			for (int i = 0; i < numberOfColumns; i++) {
				int colValue = columnValues[i];
			
				// Row j is lit when it is at or below the column value, so a column at 0 still
				// shows its bottom cell.
				if (j <= colValue) {
					// The color is set once per row at its first lit cell, since every cell of a
					// row shares one color.
					if (!setColor) {
						
						// With 16 cells and 2 peak cells, 16 - j < 2 holds only for j = 15, the
						// top row.
						if (numberOfCellsPerColumn - j < numberOfPeakCells) {
							paint.setColor(cellPeakColor);
						} else {
							paint.setColor(Color.rgb(r,g,b));
						}
						setColor = true;
					}
					canvas.drawRect(x, y, x + cellWidth, y + cellHeight, paint);
				}
				x+= cellWidth + cellHorizontalSpacing;
			}
			r += dr;
			g += dg;
			b += db;
			y = y - cellHeight - cellVerticalSpacing;
		}
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	/**
	 * Unless EXACTLY is given, the wanted width is all columns with one spacing fewer than columns
	 * plus horizontal padding; with defaults, 16 × (8 + 1) − 1 = 143 pixels plus padding, capped
	 * at specSize under AT_MOST.
	 */
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		int result = specSize;
		if (specMode != MeasureSpec.EXACTLY) {
			result = ((cellWidth + cellHorizontalSpacing) * numberOfColumns)
					+ getPaddingLeft() + getPaddingRight();
			result -= cellHorizontalSpacing;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = specSize;

		if (specMode != MeasureSpec.EXACTLY) {
			// With defaults, 16 × (1 + 1) − 1 = 31 pixels plus vertical padding.
			result = ((cellHeight + cellVerticalSpacing) * numberOfCellsPerColumn)
					+ getPaddingTop() + getPaddingBottom();
			result -= cellVerticalSpacing;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	public void onRMSChanged(float rmsDB) {
		// Shift the level down by 25 dB and cap it at 60 dB before scaling to the cell count.
		float level = rmsDB - 25;  
		if (level > 60) {
			level = 60;
		}
		
		// Maps 0..60 onto 0..numberOfCellsPerColumn and clamps both ends; e.g. rmsDB 55 gives
		// level 30, and with 16 cells round(16 × 30 / 60) = 8.
		int finalLevel = Math.round(numberOfCellsPerColumn * level / 60);
		if (finalLevel < 0) {
			finalLevel = 0;
		}
		if (finalLevel > numberOfCellsPerColumn) {
			finalLevel = numberOfCellsPerColumn;
		}
		Message m = handler.obtainMessage(UPDATE_EQ, finalLevel, 0);
		handler.sendMessage(m);
	}

	/**
	 * With 16 cells randomFactor is round(4.8) = 5, so each column gets a jitter of nextInt(5) −
	 * 2, in −2..2. With one cell randomFactor is 0 and nextInt throws, so at least two cells are
	 * needed.
	 */
	public void setEqualizerLevel(int lastLevel) {
		int randomFactor = Math.round(numberOfCellsPerColumn * RANDOM_FACTOR);
		int ran = randomFactor / 2;
		int center = numberOfColumns / 2;
		// Higher levels spread wider. A level of 8 of 16 gives 8 × 6 / 16 + 1 = 4, so column 0, at
		// distance 8 from center 8, loses 2 cells.
		int decayFactor = (lastLevel *6)/numberOfCellsPerColumn;
		decayFactor++;
		for (int i = 0; i < numberOfColumns; i++) {
			int modLevel = lastLevel;
			modLevel += (random.nextInt(randomFactor) - ran);
			int decay = Math.abs(i - center);
			decay = decay/decayFactor;
			modLevel -= decay;
			// A column takes the new value only when it is higher. Otherwise it falls by 2 per
			// update, and values below 1 clamp to 0.
			if (modLevel > columnValues[i]) {
				columnValues[i] = modLevel;
			} else {
				columnValues[i] -= 2;
			}
			if (columnValues[i] < 1) {
				columnValues[i] = 0;
			} else if (columnValues[i] > numberOfCellsPerColumn) {
				columnValues[i] = numberOfCellsPerColumn;
			}
		}
		invalidate();
	}
}
