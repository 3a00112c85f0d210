/*
 * TextView that paints a page indicator: num gray dots spaced three radii apart across its
 * vertical middle, with a white dot drawn over them at offset from the first dot. move stores num,
 * turns a page position and scroll fraction into offset, and calls invalidate so that onDraw
 * repaints.
 */
package com.ixdarel.android.esd.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class ViewPageIndicator extends TextView {
  private float radius = 5f;
  private float offset;
  private Paint dotPaint;
  private Paint currentDotPaint;
  private int bg_color;
  private int font_color;
  private int num;
  private int layout_position;

  public ViewPageIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }

  public void move(float positionOffset, int position, int num) {
    this.num = num;
    if (position + 1 != num) {
      // With radius 5, position 1 and positionOffset 0.5, the white dot sits 22.5 px right of the
      // first dot; on the last page the fraction is ignored, so the dot stops on the final dot.
      offset = (position + positionOffset) * 3 * radius;
    } else {
      offset = (int) ((position * 3) * radius);
    }
    invalidate();
  }

  public void setNum(int nums) {
    num = nums;
  }

  private void initPaint() {
    dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    dotPaint.setColor(Color.GRAY);
    currentDotPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    currentDotPaint.setColor(Color.WHITE);
  }
@Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int width=getWidth();
    int height=getHeight()/2;
    int left=width;
  switch (layout_position){
    case 0:
      left= (int) (width/2-(int)((num-1)*1.5)*radius);
      break;
    case 1:
      left= (int) ((radius*1.5));
      break;
    case 2:
      left= (int) (width-(num*3-1)*radius);
      break;
  }
  for(int i=0;i<num;i++){
    canvas.drawCircle(left+i*3*radius,height,radius,dotPaint);
  }
  canvas.drawCircle(left+offset,height,radius,currentDotPaint);
}
}
