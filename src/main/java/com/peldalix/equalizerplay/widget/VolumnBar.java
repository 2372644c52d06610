/*
 * Round knob control whose value is an angle, sweepAngle, from 0 to maxSweepAngle degrees,
 * measured clockwise from startAngle in canvas terms: 0 degrees points right and y grows downward.
 * onMeasure fits a circle of radius min(w,h)/2 - inset at the view centre. onDraw translates there
 * and stacks the full track, the progress clipped to the swept arc, the normal or pressed button,
 * and the indicator rotated by sweepAngle. Drags inside the button circle become an angle,
 * reported as sweepAngle/maxSweepAngle; setProgress sets the angle from a fraction without
 * notifying the listener.
 */
package com.peldalix.equalizerplay.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VolumnBar extends View {
	private boolean enable=true;
	/**
	 * spacing is the gap between the outer ring and the button; touches must land within
	 * radius-spacing of the centre.
	 */
	private int inset=0,spacing=15,radius=0;
	private float translateOffsetX=0,translateOffsetY=0;
	private Drawable drawableInvalidateProgress=null;
	private Drawable drawableProgress=null;
	private Path path=new Path();
	/**
	 * The defaults run the arc from 130 degrees clockwise to 50, leaving an 80-degree gap centred
	 * on straight down.
	 */
	private int startAngle=130,sweepAngle=280,lastSweepAngle=sweepAngle,maxSweepAngle=280;
	private int startValue=0,endValue=20;

	private Drawable button=null;
	private Drawable buttonPressed=null;
	private Rect buttonBounds=new Rect();

	private Drawable indicator=null;
	/**
	 * The 'invalidate' drawables are the full track, always drawn under the progress, and the
	 * indicator used while disabled.
	 */
	private Drawable invalidateIndicator=null;

	private boolean isInTouchMode=false;

	private Rect bounds=new Rect();
	private RectF rectF=new RectF();

	private OnVolumnBarRotatedListener onRotatedListener=null;
	public interface OnVolumnBarRotatedListener{
		public void onVolumnUpdate(float progress);
	}

	@SuppressLint("NewApi")
	public VolumnBar(Context context, AttributeSet attrs){
		super(context,attrs);
		if(Integer.parseInt(Build.VERSION.SDK)>13){
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public VolumnBar(Context context){
		this(context,null);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int h=getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int w=getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int min=Math.min(w,h);
		setMeasuredDimension(w, h);
		// A 300 by 400 view with no inset gives radius 150 around the centre (150, 200).
		radius=(min/2)-inset;
		translateOffsetX=w/2;
		translateOffsetY=h/2;
		bounds.set(-radius,-radius,radius,radius);
		rectF.set(bounds);
		buttonBounds.set(-radius+spacing,-radius+spacing,radius-spacing,radius-spacing);
	}


	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		canvas.translate(translateOffsetX,translateOffsetY);
		drawInvalidateProgress(canvas);
		if(enable)drawProgress(canvas);
		if(isInTouchMode&&enable){
			drawPressedButton(canvas);
		}else{
			drawButton(canvas);
		}
		if(enable){
			drawIndicator(canvas);
		}else{
			drawInvalidateIndicator(canvas);
		}
	}

	public boolean onTouchEvent(MotionEvent event){
		if(enable){
			switch(event.getAction()){
				// Only a move that lands inside the button circle switches to the pressed look.
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					isInTouchMode=false;
					break;
				case MotionEvent.ACTION_MOVE:
					caculateSweepAngle(event.getX(), event.getY());
					break;
				default:
					break;
			}
			invalidate();
		}

		return true;
	}

	/**
	 * 计算当前旋转的角度（基于圆心）
	 */
	private void caculateSweepAngle(float x,float y){
		float dis=caculateDis(x,y);
		// Moves on the ring or outside it are ignored and leave the pressed state unchanged.
		if(dis<radius-spacing){
			isInTouchMode=true;
			float angle=0;
			// caculateAngleByPoint gives the acute angle to the horizontal, and each branch turns
			// it into a canvas angle minus startAngle. With the defaults, a point straight above
			// the centre takes the left branch and gives 180-130+90 = 140, half of 280; a point
			// straight below gives 180-130-90 = -40, clamped to 0.
			if(y<translateOffsetY){
				if(x>translateOffsetX){
					angle=(360-startAngle-caculateAngleByPoint(x,y));
				}else{
					angle=(180-startAngle+caculateAngleByPoint(x,y));
				}
			}else{
				if(x>translateOffsetX){
					angle=(360-startAngle+caculateAngleByPoint(x,y));
				}else{
					angle=(180-startAngle-caculateAngleByPoint(x,y));
				}
			}

			lastSweepAngle=sweepAngle;
			sweepAngle=(int) (0.5f+angle);
			sweepAngle=sweepAngle>maxSweepAngle?maxSweepAngle:sweepAngle;
			sweepAngle=sweepAngle<0?0:sweepAngle;
			// Rejects jumps over 60 degrees, so dragging across the bottom gap can't flip the knob
			// from 0 to 280 at once.
			if(Math.abs(sweepAngle-lastSweepAngle)>60){
				sweepAngle=lastSweepAngle;
			}
			// The listener fires on every accepted move, even when the angle is unchanged.
			if(onRotatedListener!=null){
				onRotatedListener.onVolumnUpdate((float)sweepAngle/maxSweepAngle);
			}
			invalidate();
		}
	}

	private float caculateAngleByPoint(float x,float y){
		float sinAngle=Math.abs(y-translateOffsetY)/caculateDis(x,y);
		return (float) Math.toDegrees(Math.asin(sinAngle));
	}

	private float caculateDis(float x,float y){
		return (float) Math.sqrt(Math.pow(x-translateOffsetX,2)+Math.pow(y-translateOffsetY,2));
	}

	private void drawProgress(Canvas canvas){
		if(drawableProgress!=null&&!bounds.isEmpty()){
			drawableProgress.setBounds(bounds);
			canvas.save();
			path.reset();
			// The clip path is the arc over sweepAngle plus lines from the centre to both arc
			// ends; drawableProgress is drawn only inside it.
			path.addArc(rectF,startAngle,sweepAngle);
			path.moveTo(0, 0);
			PointF pointF=getPointByAngle(startAngle);
			path.lineTo(pointF.x,pointF.y);
			pointF=getPointByAngle(startAngle+sweepAngle);
			path.lineTo(pointF.x,pointF.y);
			path.close();
			canvas.clipPath(path);
			drawableProgress.setBounds(bounds);
			drawableProgress.draw(canvas);
			canvas.restore();
		}
	}

	private void drawInvalidateProgress(Canvas canvas){
		if(drawableInvalidateProgress!=null&&!bounds.isEmpty()){
			canvas.save();
			drawableInvalidateProgress.setBounds(bounds);
			drawableInvalidateProgress.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * 画控制按钮
	 */
	private void drawButton(Canvas canvas){
		if(button!=null&&!buttonBounds.isEmpty()){
			canvas.save();
			button.setBounds(buttonBounds);
			button.draw(canvas);
			canvas.restore();
		}
	}

	private void drawPressedButton(Canvas canvas){
		if(buttonPressed!=null&&!buttonBounds.isEmpty()){
			canvas.save();
			buttonPressed.setBounds(buttonBounds);
			buttonPressed.draw(canvas);
			canvas.restore();
		}
	}

	private void drawIndicator(Canvas canvas){
		if(indicator!=null&&!buttonBounds.isEmpty()){
			canvas.save();
			indicator.setBounds(buttonBounds);
			// The rotation ignores startAngle, so the unrotated indicator artwork marks the zero
			// position.
			canvas.rotate(sweepAngle);
			indicator.draw(canvas);
			canvas.restore();
		}
	}

	private void drawInvalidateIndicator(Canvas canvas){
		if(invalidateIndicator!=null&&!buttonBounds.isEmpty()){
			canvas.save();
			invalidateIndicator.setBounds(buttonBounds);
			canvas.rotate(sweepAngle);
			invalidateIndicator.draw(canvas);
			canvas.restore();
		}
	}

	private PointF getPointByAngle(double angDeg){
		double angRad=Math.toRadians(angDeg);
		// Canvas y grows downward, so increasing angles go clockwise on screen.
		double x=radius*Math.cos(angRad);
		double y=radius*Math.sin(angRad);
		return new PointF((float)x,(float)y);
	}

	public void setOnVolumnBarRotatedListener(OnVolumnBarRotatedListener onRotatedListener){
		this.onRotatedListener=onRotatedListener;
	}

	public void setStartAngle(int startAngle){
		this.startAngle=startAngle;
		invalidate();
	}

	public void setMaxSweepAngle(int maxSweepAngle){
		this.maxSweepAngle=maxSweepAngle<=0?360:maxSweepAngle;
		invalidate();
	}

	/**
	 * Disabled means no progress, the normal button, the disabled indicator, and touches ignored.
	 */
	public void setEnable(boolean enable){
		this.enable=enable;
		invalidate();
	}

	public void setProgress(float progress){
		progress=progress>1?1:progress;
		progress=progress<0?0:progress;
		// Rounds to whole degrees: 0.5 with max 280 gives 140; the listener isn't called.
		sweepAngle= (int) (maxSweepAngle*progress+0.5);
		invalidate();
	}

	public void setPressedButtonDrawable(Drawable drawable){
		buttonPressed=drawable;
		invalidate();
	}

	public void setPressedButtonRes(int resid){
		this.buttonPressed=getResources().getDrawable(resid);
		invalidate();
	}

	public void setNormalButtonDrawable(Drawable drawable){
		this.button =drawable;
		invalidate();
	}

	public void setNormalButtonRes(int resid){
		this.button =this.getResources().getDrawable(resid);
		invalidate();
	}

	public void setValidateProgressDrawable(Drawable drawable){
		this.drawableProgress =drawable;
		invalidate();
	}

	public void setValidateProgressRes(int resid){
		this.drawableProgress=this.getResources().getDrawable(resid);
		invalidate();
	}

	public void setInvalidateProgressDrawable(Drawable drawable){
		this.drawableInvalidateProgress=drawable;
		invalidate();
	}

	public void setInvalidateProgressRes(int resid){
		this.drawableInvalidateProgress=this.getResources().getDrawable(resid);
		invalidate();
	}

	public void setIndicatorDrawable(Drawable drawable){
		this.indicator=drawable;
		invalidate();
	}

	public void setIndicatorRes(int resid){
		this.indicator=this.getResources().getDrawable(resid);
		invalidate();
	}

	public void setInvalidateIndicatorDrawable(Drawable drawable){
		this.invalidateIndicator=drawable;
		invalidate();
	}

	public void setInvalidateIndicatorRes(int resid){
		this.invalidateIndicator=this.getResources().getDrawable(resid);
		invalidate();
	}

}
