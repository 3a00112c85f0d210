/*
 * A handwriting pad where the user writes a signature one character at a time. The "next" and
 * "complete" buttons both take the character currently on the pad as a 100×100 bitmap, append it
 * to mBitmaps, and clear the pad. "Complete" then sends all collected glyphs, plus the "signid"
 * and "signadress" extras, to HxActivity and starts over with an empty list. PadView keeps the
 * strokes and their bounding box, which takeGlyph uses to crop and scale each character.
 */
package com.ixdarel.android.esd.ui.handwrite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.activity.BaseActivity;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;

import java.util.ArrayList;

/**
 * 手写签名：在写字板上逐字书写，每个字成为一张图片，完成后交HxActivity合成到协议上
 */
public class HwActivity extends BaseActivity {
    /**
     * Assigned in onCreate to the newest instance and not cleared here.
     */
    public static HwActivity Hw;
    private PadView mPad;
    private TextView mTvCount;
    /**
     * Glyphs are stored in the order written, and that order is passed to HxActivity. The list is
     * emptied after each hand-off.
     */
    private ArrayList<Bitmap> mBitmaps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw);
        Hw = this;
        initView();
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_hw);
        title.setTitle("手写签名");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The pad is built in code and added to the fl_pad frame. Its drawing bitmap is created
        // only once the frame gives it a size.
        mPad = new PadView(this);
        ((FrameLayout) findViewById(R.id.fl_pad)).addView(mPad);
        mTvCount = (TextView) findViewById(R.id.tv_word_count);
        findViewById(R.id.btn_next_word).setOnClickListener(this);
        findViewById(R.id.btn_sign_complete).setOnClickListener(this);
        showCount();
    }

    @Override
    public void onClick(View v) {
        // The glyph is taken for either button. A character still on the pad when "complete" is
        // pressed is therefore included, and the pad is always cleared.
        Bitmap glyph = mPad.takeGlyph();
        if (glyph != null) {
            mBitmaps.add(glyph);
        }
        switch (v.getId()) {
            case R.id.btn_next_word:
                // The toast appears only when "next" was pressed with nothing written. A written
                // glyph has already been added above.
                if (glyph == null) {
                    Toast.makeText(this, "请在方框内写一个字", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_sign_complete:
                if (mBitmaps.isEmpty()) {
                    Toast.makeText(this, "请先手写签名", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent(this, HxActivity.class);
                // A copy is passed so that the clear() below does not empty the list held by the
                // intent.
                intent.putParcelableArrayListExtra("bitmaps", new ArrayList<>(mBitmaps));
                intent.putExtra("signid", getIntent().getStringExtra("signid"));
                intent.putExtra("signadress", getIntent().getStringExtra("signadress"));
                startActivity(intent);
                // 从确认页返回即重新书写
                mBitmaps.clear();
                break;
        }
        showCount();
    }

    private void showCount() {
        mTvCount.setText("已写" + mBitmaps.size() + "字");
    }

    /**
     * 写字板：记下笔画及其范围，取字时把笔画居中缩放成一张正方形图片
     */
    private static class PadView extends View {
        /**
         * Side length in pixels of every output glyph bitmap.
         */
        private static final int GLYPH_SIZE = 100;
        private Bitmap mBitmap;
        private Canvas mCanvas;
        private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Spans only the touch points, not the stroke thickness, which is why takeGlyph pads the
         * bounds by the stroke width.
         */
        private RectF mBounds = new RectF();
        private boolean isEmpty = true;
        private float mLastX, mLastY;

        PadView(Context context) {
            super(context);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            // An 8 dp stroke converted to pixels. For example, at density 2 it is 16 px wide.
            mPaint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A size change replaces the bitmap, which discards any strokes. The empty flag is
            // reset so the old bounds are not used again.
            if (w > 0 && h > 0) {
                mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBitmap);
                isEmpty = true;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Before the first layout there is no canvas, and returning false declines the
            // gesture.
            if (mCanvas == null) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down event draws a dot, so a single tap leaves a mark. It also sets the
                    // start point for the next line segment.
                    mCanvas.drawPoint(x, y, mPaint);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // Move and up events join the previous point to the current one. Only each
                    // event's final coordinates are used, not its batched historical points.
                    mCanvas.drawLine(mLastX, mLastY, x, y, mPaint);
                    break;
                // Other actions, such as cancel, are consumed without drawing or changing the
                // bounds.
                default:
                    return true;
            }
            if (isEmpty) {
                // The first point of a character replaces the stale bounds from the previous
                // glyph; later points only grow them.
                mBounds.set(x, y, x, y);
                isEmpty = false;
            } else {
                mBounds.union(x, y);
            }
            mLastX = x;
            mLastY = y;
            invalidate();
            return true;
        }

        /**
         * 取出当前写的字并清空写字板；未写时返回null
         */
        Bitmap takeGlyph() {
            if (isEmpty) {
                return null;
            }
            // The square side is the longer bounds side plus one stroke width on each side. For
            // example, bounds of 200×100 with a 16 px stroke give side 232 and a scale of 100/232
            // ≈ 0.43. The translate then moves the bounds' center to (116,116), which scales to
            // (50,50), so the glyph is centered and its shorter axis gets blank margins.
            float side = Math.max(mBounds.width(), mBounds.height()) + 2 * mPaint.getStrokeWidth();
            Bitmap glyph = Bitmap.createBitmap(GLYPH_SIZE, GLYPH_SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(glyph);
            canvas.scale(GLYPH_SIZE / side, GLYPH_SIZE / side);
            canvas.translate(side / 2 - mBounds.centerX(), side / 2 - mBounds.centerY());
            canvas.drawBitmap(mBitmap, 0, 0, null);
            // Erasing the bitmap and setting the empty flag make the next touch start a fresh
            // character with fresh bounds.
            mBitmap.eraseColor(Color.TRANSPARENT);
            isEmpty = true;
            invalidate();
            return glyph;
        }
    }
}
