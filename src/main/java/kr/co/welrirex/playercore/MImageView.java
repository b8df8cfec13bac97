/*
 * Custom View that stretches the whole bitmap over the view with filtered scaling, or fills the
 * view with opaque black when no bitmap is set.
 */
package kr.co.welrirex.playercore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class MImageView extends View
{
	Rect srcRect;
	Rect dstRect;
	Bitmap mBitmap = null;
	Paint mPaint = new Paint();
	
	MImageView(Context context )
	{
		super(context);
		mPaint.setFilterBitmap( true );
		mPaint.setARGB(255, 0,0,0);
		dstRect = new Rect();
		dstRect.top = 0;
		dstRect.left = 0;
	} 

	/**
	 * bmp must not be null; the source rectangle always covers the entire bitmap.
	 */
	void setImageBitmap( Bitmap bmp )
	{
		mBitmap = bmp;
		srcRect = new Rect( 0,0,mBitmap.getWidth(), mBitmap.getHeight() );
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// Recomputed on each draw so the destination follows the view's current size.
		dstRect.right = getWidth();
		dstRect.bottom = getHeight();
		if ( mBitmap != null )
			canvas.drawBitmap(mBitmap, srcRect, dstRect, mPaint );
		else
			canvas.drawRect( dstRect, mPaint);
	}
	
}
