/*
 * Shows a list of bitmaps through an ImageAdapter and, after normal drawing, paints a centered row
 * of indicator bitmaps along the bottom edge, one per item, with the selected item's indicator
 * swapped. Flings are turned into a single DPAD key press, so each swipe moves one item rather
 * than scrolling freely. Indicators only appear once setIndicatorBitmaps has supplied both
 * bitmaps.
 */
package com.vg.cp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.Gallery;

import java.util.List;

public class ImageGallery extends Gallery {
   int initialPosition = -2;
   private Bitmap normalBitmap;
   private Bitmap selectedBitmap;

   public ImageGallery(Context context)
   {
      this(context, null);
   }

   public ImageGallery(Context context, int initialPosition)
   {
      this(context, null);
      this.initialPosition = initialPosition;
   }

   public ImageGallery(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      ImageAdapter adapter = new ImageAdapter(this);

      this.setAdapter(adapter);
   }

   private void drawIndicators(Canvas canvas)
   {
      Adapter adapter = this.getAdapter();
      int count = adapter.getCount();
      if (count <= 0 || normalBitmap == null || selectedBitmap == null)
      {
         return;
      }

      int w = normalBitmap.getWidth();
      int h = normalBitmap.getHeight();

      int selectedPosition = this.getSelectedItemPosition();
      int offset = 10, space = offset;
      // 所有指针的长度加上offset算出一个中心轴
      int towardX = (this.getWidth() - w * count - (count - 1) * space) / 2;
      // The row sits offset pixels above the bottom edge.
      int towardY = this.getHeight() - h - offset;
      // 绘制指针
      for (int i = 0; i < count; i++)
      {
         if (i != selectedPosition)
         {
            canvas.drawBitmap(normalBitmap, towardX, towardY, null);
         }
         else
         {
            canvas.drawBitmap(selectedBitmap, towardX, towardY, null);
         }
         towardX += w + space;
      }
   }

   /**
    * Only horizontal positions are compared; equal x values count as a leftward fling.
    */
   private boolean isFlingRight(MotionEvent e1, MotionEvent e2)
   {
      if (e2.getX() > e1.getX())
         return true;

      return false;
   }

   /**
    * position must already exist in the adapter's list, since the entry is replaced rather than
    * added.
    */
   public void setItemBitmap(Bitmap bitmap, int position)
   {
      ImageAdapter adapter = (ImageAdapter) this.getAdapter();
      adapter.bitmaps().set(position, bitmap);
      adapter.notifyDataSetChanged();
   }

   public void setIndicatorBitmaps(Bitmap normal, Bitmap selected)
   {
      this.normalBitmap = normal;
      this.selectedBitmap = selected;
      // Marking both bitmaps as high density makes the canvas scale them by the screen's density
      // when they are drawn.
      this.normalBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
      this.selectedBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
   }

   public void setItems(List bitmps)
   {
      ImageAdapter adapter = (ImageAdapter) this.getAdapter();
      adapter.setBitmaps(bitmps);
   }

   @Override
   public void draw(Canvas canvas)
   {
      super.draw(canvas);
      this.drawIndicators(canvas);
   }

   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
   {
      // A rightward swipe sends DPAD_LEFT to show the previous item and a leftward swipe sends
      // DPAD_RIGHT; returning true keeps the Gallery's own fling scrolling from running.
      boolean isRight = isFlingRight(e1, e2);
      int keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
      
      if (isRight)
      {
         keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
      }
      else
      {
         keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
      }
         this.onKeyDown(keyCode, null);

      return true;
   }

}
