/*
 * Custom vertical slider that draws a background, a progress track and a thumb from drawables,
 * with progress running from 0 at the top to 1 at the bottom. onMeasure caches the size, centres
 * the canvas origin horizontally, lays out the track bounds and re-places the thumb. Touch moves
 * drag the thumb, clamp it to the track and report top/(height-thumbHeight) to the listener.
 * setProgress maps the other way and notifies only while a touch is in progress. Thumb drawables
 * belong before layout, since setThumbRes doesn't recompute the track bounds.
 */
package com.peldalix.equalizerplay.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalSeekBar extends View {
	/**
	 * Cached by onMeasure; zero until the first measure.
	 */
	private int width=0,height=0;

	//加这个变量是为了让View的touch区域和自定义的Canvas坐标系能对应起来
	private int translateX=0;

	private boolean isEnable=true;

	private Drawable bg=null;
	private Rect bgBounds=new Rect();


	private Drawable thumb=null;
	private Drawable thumbPressed=null;
	private Drawable thumbDisabled=null;
	private Rect thumbBounds=new Rect();
	/**
	 * Half of this is kept free at each end of the track so the thumb never leaves the view.
	 */
	private int thumbHeight=0;

	private Drawable mainProgress=null;
	private Rect mainProgressBounds=new Rect();

	private float eventX=0,eventY=0;
	private boolean isInTouch=false;

	private OnVSeekBarChangeListener onVSeekBarChangeListener=null;
	private float progress=0.5f;
	public interface OnVSeekBarChangeListener{
		public void onProgressChange(float progress);
	}
	@SuppressLint("NewApi")
	public VerticalSeekBar(Context context, AttributeSet attrs){
		super(context,attrs);
		if(Integer.parseInt(Build.VERSION.SDK)>13){
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public VerticalSeekBar(Context context){
		this(context,null);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.height=getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		this.width=getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, height);
		translateX=width/2;
		setBgBounds();
		setProgressBounds();
		// A progress set before the view had a height is placed now.
		setProgress(progress);
	}



	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			isInTouch=true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			isInTouch=false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Centres the thumb on the finger: with thumbHeight 40 and y 100 the top becomes
			// round(80.5) = 81. ACTION_DOWN alone doesn't move the thumb.
			setThumbTop(Math.round(event.getY()-thumbHeight/2+0.5f));
			break;
		default:
			break;
		}
		invalidate();
		// The view keeps the whole gesture, even while disabled.
		return true;
	}

	private void setThumbTop(int top){
		if(isEnable){
			// Travel range: height 200 and thumb 40 give 160, so a top of 170 clamps to 160, which
			// is progress 1.
			int th=height-thumbHeight;
			if(top>th)top=th;
			if(top<0)top=0;
			// Outside a touch, setProgress has already stored progress and only the bounds move.
			if(isInTouch){
				progress=top/(float)th;
				if(onVSeekBarChangeListener!=null){
					onVSeekBarChangeListener.onProgressChange(progress);
				}
			}
			setThumbBounds(top);
		}
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.translate(translateX,0);
		drawBg(canvas);
		drawProgress(canvas);
		// Pressed and disabled thumbs fall back to the normal thumb when unset.
		if(isEnable){
			if(isInTouch){
				drawThumbPressd(canvas);
			}else{
				drawThumb(canvas);
			}
		}else{
			drawThumbDisabled(canvas);
		}
	}

	private void drawThumb(Canvas canvas){
		if(thumb!=null){
			canvas.save();
			thumb.setBounds(thumbBounds);
			thumb.draw(canvas);
			canvas.restore();
		}
	}

	private void drawThumbPressd(Canvas canvas){
		if(thumbPressed!=null){
			canvas.save();
			thumbPressed.setBounds(thumbBounds);
			thumbPressed.draw(canvas);
			canvas.restore();
		}else{
			drawThumb(canvas);
		}
	}

	private void drawThumbDisabled(Canvas canvas){
		if(thumbDisabled!=null){
			canvas.save();
			thumbDisabled.setBounds(thumbBounds);
			thumbDisabled.draw(canvas);
			canvas.restore();
		}else{
			drawThumb(canvas);
		}
	}

	private void setThumbBounds(int top){
		if(thumb!=null){
			int tw=thumb.getIntrinsicWidth();
			thumbBounds.set(-tw/2,top,tw/2,top+thumbHeight);
		}
	}

	private void drawProgress(Canvas canvas){
		if(mainProgress!=null){
			canvas.save();
			mainProgress.setBounds(mainProgressBounds);
			mainProgress.draw(canvas);
			canvas.restore();
		}
	}

	private void setProgressBounds(){
		if(mainProgress!=null){
			int pw=mainProgress.getIntrinsicWidth();
			// With height 200 and thumb 40 the track spans 20 to 180, the range of the thumb's
			// centre.
			mainProgressBounds.set(-pw/2,thumbHeight/2,pw/2,height-thumbHeight/2);
		}
	}

	private void drawBg(Canvas canvas){
		if(bg!=null){
			canvas.save();
			bg.setBounds(bgBounds);
			bg.draw(canvas);
			canvas.restore();
		}
	}

	private void setBgBounds(){
		if(bg!=null){
			int bw=bg.getIntrinsicWidth();
			bgBounds.set(-bw/2,thumbHeight/2,bw/2,height-thumbHeight/2);
		}
	}


	/**
	 * No redraw here; while disabled, setThumbTop ignores moves, so the thumb stays put.
	 */
	public void setEnable(boolean b){
		this.isEnable=b;
	}

	public void setOnVSeekBarChangeListener(OnVSeekBarChangeListener onVSeekBarChangeListener){
		this.onVSeekBarChangeListener=onVSeekBarChangeListener;
	}

	public void setProgress(float progress){
		if(progress<0){
			progress=0;
		}
		if(progress>1){
			progress=1;
		}
		this.progress=progress;
		// The same scale as touch, progress = top/(height-thumbHeight); with height 200, thumb 40
		// and 0.25, the top is 40.
		setThumbTop((int) ((height-thumbHeight)*progress+0.5f));
		invalidate();
	}

	public float getProgress(){
		return progress;
	}

	public void setSeekBarBgRes(int resid){
		this.bg=getResources().getDrawable(resid);
		setBgBounds();
		invalidate();
	}

	public void setMainProgressRes(int resid){
		this.mainProgress=getResources().getDrawable(resid);
		setProgressBounds();
		invalidate();
	}

	public void setThumbRes(int resid){
		this.thumb=getResources().getDrawable(resid);
		// Thumb and track bounds keep the old height until the next onMeasure or setProgress.
		this.thumbHeight=thumb.getIntrinsicHeight();
		invalidate();
	}

	public void setThumbPressedRes(int resid){
		this.thumbPressed =getResources().getDrawable(resid);
		invalidate();
	}

	public void setThumbDisabledRes(int resid){
		this.thumbDisabled=getResources().getDrawable(resid);
		invalidate();
	}

}
