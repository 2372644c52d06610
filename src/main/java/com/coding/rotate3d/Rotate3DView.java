/*
 * Hosts two child views as the faces of a card and flips between them with a 3D rotation, either
 * on request or by following a finger. A click flip runs as two chained halves: applyRotation
 * turns the container to edge-on, AnimationStateListener posts SwapViews when that half ends, and
 * SwapViews swaps face visibility and turns the other face from edge-on back to flat. In touch
 * mode each face gets a RotateViewOnTouchListener that turns drag distance into an angle and calls
 * applyRotation on every move event, and the click flip methods do nothing. Depth, durations and
 * patch animations are fields read when each animation is built, while the touch listeners copy
 * the pivot when they are created.
 */
package com.coding.rotate3d;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * 可以实现3D翻转效果的Layout，但是此Layout只能容纳2个View（即正面View和背面View）<br>
 * 支持点击翻转，拖动翻转效果<br>
 * 支持自定义翻转动画，包括了翻转X、Y、Z轴方向、变形过程、影子、缩放动画等<br>
 */
public class Rotate3DView extends FrameLayout
{
	private View frontView;						// 正面View
	private View backView;						// 背面View
	
	private RotatePivot pivot;					// 翻转轴（有三个轴, X, Y, Z）
	/**
	 * Only click-mode halves use it; drag animations pass 0 instead.
	 */
	private float depthZ = 0.0f;				// 深度, 负值表示z轴向屏幕外部延伸, 正值表示Z轴向屏幕内部延伸，高度变化感      
	
	private RotateViewStateListener animationListener = null;			// 翻转按钮状态变化的监听
	private AnimProcessingListener animProcessingListener = null;		// 在正常点击模式下的动画处理过程中监听
	/**
	 * Added to the first half of every click flip, in either direction.
	 */
	private AnimationSet frontViewPatchAnimSet = null;					// 前面FrontView需要执行的额外动画（例如拉伸效果等）
	private Animation frontViewPatchAnim = null;						// 前面FrontView需要执行的额外动画（例如拉伸效果等）
	/**
	 * Added to the second half, built in SwapViews, of every click flip, in either direction.
	 */
	private AnimationSet backViewPatchAnimSet = null;					// 背面BackView需要执行的额外动画（例如拉伸效果等）
	private Animation backViewPatchAnim = null;							// 背面BackView需要执行的额外动画（例如拉伸效果等）
	/**
	 * Split in two: each half of a click flip runs duration / 2, e.g. 600 gives two 300 ms halves.
	 */
	private long duration = 0;						// 翻转动画时长(ms)
	/**
	 * Used whole for each drag segment and again for the settle animation on release.
	 */
	private long touchModeDuration = 0;				// 拖动翻转动画时长(ms)
	/**
	 * While true the click flip methods return at once and applyRotation builds drag-style
	 * animations.
	 */
	private boolean onTouchMode = false;			// 开启拖动翻转（手指拖动翻转）
	private RotateViewOnTouchListener frontViewTouchListener = null;		// FrontView的拖动翻转触摸模式的监听
	private RotateViewOnTouchListener backViewTouchListener = null;			// BackView的拖动翻转触摸模式的监听
	
	public enum RotatePivot
	{
		xPivot,			// 以X轴为中心旋转
		yPivot,			// 以Y轴为中心旋转
		zPivot			// 以Z轴为中心旋转
	}
	
	public Rotate3DView(Context context) 
	{
		super(context);
		
		// Faces exist from construction, so the flip and touch code has views to act on; these
		// views are not added as children.
		frontView = new View(context);
		backView = new View(context);
		frontView.setVisibility(View.VISIBLE);
		backView.setVisibility(View.VISIBLE);
	}
	
	public Rotate3DView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		frontView = new View(context);
		backView = new View(context);
		frontView.setVisibility(View.VISIBLE);
		backView.setVisibility(View.VISIBLE);
	}

	public Rotate3DView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		frontView = new View(context);
		backView = new View(context);
		frontView.setVisibility(View.VISIBLE);
		backView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置翻转3D视图的正面视图View
	 * @param frontView 正面View
	 */
	public void setFrontView(View frontView)
	{
		// Each non-null call adds another child without removing the previous face, so call
		// removeFrontView before replacing it.
		if(frontView != null)
		{
			this.frontView = frontView;
			addView(this.frontView);
			this.frontView.setVisibility(View.VISIBLE);
		}
		else
		{
			Log.e("Rotate3DView", "\u8bbe\u7f6e\u7ffb\u8f6c3D\u89c6\u56fe\u6b63\u9762\u89c6\u56feView\u4e3aNull");
		}
	}
	
	/**
	 * 设置翻转3D视图的背面视图View
	 * @param backView 背面View
	 */
	public void setBackView(View backView)
	{
		if(backView != null)
		{
			this.backView = backView;
			addView(this.backView);
			// FrameLayout draws later children on top, so the back face must start hidden until a
			// flip reveals it.
			this.backView.setVisibility(View.INVISIBLE);
		}
		else
		{
			Log.e("Rotate3DView", "\u8bbe\u7f6e\u7ffb\u8f6c3D\u89c6\u56fe\u80cc\u9762\u89c6\u56feView\u4e3aNull");
		}		
	}
	
	/**
	 * 去除正面的View
	 */
	public void removeFrontView()
	{
		// Removes whatever view the field holds; the field still refers to it afterwards.
		removeView(this.frontView);
	}
	
	/**
	 * 去除反面的View
	 */
	public void removeBackView()
	{
		removeView(this.backView);
	}
	
	/**
	 * 获取正面和反面视图，正面是index=0， 反面是 index=1
	 * @return 正面和反面视图
	 */
	public View[] getRotate3DView()
	{
		// A new array on each call, but its elements are the live face views.
		return new View[]{frontView, backView};
	}
	
	/**
	 * 设置3D翻转轴
	 * @param pivot 设置翻转轴
	 */
	public void setPivot(RotatePivot pivot)
	{
		// Read by each click flip as it is built, but touch listeners keep the pivot they were
		// created with, so set it before setTouchMode(true).
		this.pivot = pivot;
	}
	
	/**
	 * 设置Z方向上的“深度”，此选项针对Z轴旋转无效果
	 * @param depthZ 负值表示Z轴向屏幕外部延伸，正值表示Z轴向屏幕内部延伸，高度变化感与之正好相反
	 */
	public void setDepthZ(float depthZ)
	{
		this.depthZ = depthZ;
	}
	
	/**
	 * 设置正常模式中翻转动作的动画时长
	 * @param time 动画时长ms为单位
	 */
	public void setAnimationDuration(long time)
	{
		duration = time;
	}
	
	/**
	 * 获取3D翻转正常模式中翻转动作的动画时长
	 * @return 动画时长
	 */
	public long getAnimationDuration()
	{
		return duration;
	}
	
	/**
	 * 设置拖动翻转模式中的最终翻转动作的动画时长
	 * @param time 动画时长ms为单位
	 */
	public void setTouchModeDuration(long time)
	{
		touchModeDuration = time;
	}
	
	/**
	 * 获取拖动中翻转的动画时长
	 * @return 动画时长
	 */
	public long getTouchModeDuration()
	{
		return touchModeDuration;
	}
	
	/**
	 * 设置触摸模式（也就是手动拖动翻转）
	 * @param mode 开启拖动翻转模式
	 */
	public void setTouchMode(boolean mode)
	{
		if(mode)
		{
			// Listeners are created once and bound to the pivot and faces held now; a repeated
			// true reuses them, so set faces and pivot first, or pass false to discard them.
			if(frontViewTouchListener == null)
			{
				frontViewTouchListener = new RotateViewOnTouchListener(pivot, frontView, backView);
				backViewTouchListener = new RotateViewOnTouchListener(pivot, backView, frontView);
			}
			
			onTouchMode = true;
			frontView.setOnTouchListener(frontViewTouchListener);
			backView.setOnTouchListener(backViewTouchListener);
			// Keeps animation drawing caches, since drag mode starts a new animation on every move
			// event.
			setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		}
		else
		{
			onTouchMode = false;
			frontView.setOnTouchListener(null);
			backView.setOnTouchListener(null);
			// Dropping the listeners means the next setTouchMode(true) rebuilds them with the
			// current pivot and faces.
			frontViewTouchListener = null;
			backViewTouchListener = null;
		}
	}
	
	/**
	 * 设置正反面的View（支持联结动画）在Set机制下可以定义多个动画，其中不乏补丁型的动画<br>
	 * 例如Alpha，轨迹，缩放等等动画，当然并不是每个动画都适用于View动画<br>
	 * 比如正面View设置了动画，结果显示不了，这肯定是动画设置错误喽~。<br>
	 * 如果自己不想设置那么复杂的动画，可以直接设置也行，如果正好有现成的可以直接用哦~~~<br>
	 * @param frontViewAnimSet 正面View的联结动画
	 * @param backViewAnimSet 反面View的联结动画
	 */
	public void setPatchAnimSet(AnimationSet frontViewAnimSet, AnimationSet backViewAnimSet)
	{
		frontViewPatchAnimSet = frontViewAnimSet;
		backViewPatchAnimSet = backViewAnimSet;
	}
	
	/**
	 * 设置正反面的View（仅仅支持单一的动画）<br>
	 * 如果自己不想设置那么复杂的动画，可以直接设置也行，如果正好有现成的可以直接用哦~~~<br>
	 * @param frontViewAnim 正面View的联结动画
	 * @param backViewAnim 反面View的联结动画
	 */
	public void setPatchAnim(Animation frontViewAnim, Animation backViewAnim)
	{
		frontViewPatchAnim = frontViewAnim;
		backViewPatchAnim = backViewAnim;
	}
	
	/**
	 * 让正面View翻转到背面View<br>
	 */
	public void rotateFrontViewToBackView()
	{
		if(!onTouchMode)
		{
			// Clears any animation on the container, then turns 0 to 90 so the front face ends
			// edge-on.
			clearAnimation();
			applyRotation(0, 0.0f, 90.0f, true);
		}
	}
	
	/**
	 * 让背面View翻转到正面View<br>
	 */
	public void rotateBackViewToFrontView()
	{
		if(!onTouchMode)
		{
			clearAnimation();
			// Turns the other way, 0 to -90; position 1 makes SwapViews reveal frontView and
			// finish with -270 to -360.
			applyRotation(1, 0.0f, -90.0f, true);
		}
	}
	
	/**
	 * 正式的翻转方法
	 * @param position 正面View或者是背面View<br>
	 * 				   值为0代表正面，值为1代表背面<br>
	 * @param start 翻转开始角度（角度为0即360度），所以一个完整圈为360度，如果为正面那么为180~360度<br>
	 *              如果为-单位即为-360度角，此角度为负所以按照负角度360度排列<br>
	 * @param end 翻转结束角度<br>
	 * @param reverse 未使用<br>
	 */
	private void applyRotation(int position, float start, float end, boolean reverse) 
	{
	    // Find the center of the container
	    final float centerX = getWidth() / 2.0f;
	    // Center comes from the current size; before layout both are 0, so the pivot point is the
	    // top-left corner.
	    final float centerY = getHeight() / 2.0f;

	    // Create a new 3D rotation with the supplied parameter
	    // The animation listener is used to trigger the next animation
	    AnimationSet rotateAnimSet = new AnimationSet(false);
	    // AnimationSet(false) lets each child keep its own interpolator, so the rotation
	    // accelerates while patch animations keep theirs.
	    Rotate3dAnimation rotation;
	    if(!onTouchMode)
	    {
	    	// Click mode: half of duration, with listeners that report the start, post SwapViews
	    	// at the end and forward progress to animProcessingListener.
	    	rotation = new Rotate3dAnimation(pivot, start, end, centerX, centerY, depthZ, true);
	    	rotation.setAnimationListener(new AnimationStateListener(position, 1));
	    	rotation.setAnimationProcessingListener(new AnimProcessing());
	    	rotation.setDuration(duration / 2);
	    	if(frontViewPatchAnim != null)
			{
				rotateAnimSet.addAnimation(frontViewPatchAnim);
			}
	    	if(frontViewPatchAnimSet != null)
			{
				rotateAnimSet.addAnimation(frontViewPatchAnimSet);
			}
	    }
	    else
	    {
	    	// Drag mode: no depth and no state listener, so nothing posts a swap; the touch
	    	// listener sets face visibility itself.
	    	rotation = new Rotate3dAnimation(pivot, start, end, centerX, centerY, 0.0f, true);
	    	rotation.setDuration(touchModeDuration);
	    }
	    
	    
	    // Fill-after keeps the last angle in place between successive drag segments and after the
	    // first half, avoiding a snap back to 0 before the next animation starts. The view drops an
	    // ended animation unless the set it started fills after too.
	    rotation.setFillAfter(true);
	    // Accelerating here pairs with the decelerating second half in SwapViews, so a click flip
	    // speeds into edge-on and slows out of it.
	    rotation.setInterpolator(new AccelerateInterpolator());
	    rotateAnimSet.addAnimation(rotation);
	    rotateAnimSet.setFillAfter(true);
	    startAnimation(rotateAnimSet);
	}
	
	/**
	 * 设置翻转按钮状态监听
	 * @param animationListener 状态监听
	 */
	public void setRotateViewStateListener(RotateViewStateListener animationListener)
	{
		this.animationListener = animationListener;
	}
	
	
	/**
	 * 设置动画处理过程中的监听
	 * @param listener 一般是在可以实现在动画过程中同时处理其他动画的时候使用，比如拖尾的动画
	 */
	public void setAnimProcessingListener(AnimProcessingListener listener)
	{
		this.animProcessingListener = listener;
	}
	
	/**
	 * 在拖动模式中实现的View的触摸监听，而且这种触摸监听是适合于Rotate3D框架的，可以靠区分方向进行设计<br>
	 *
	 */
	class RotateViewOnTouchListener implements View.OnTouchListener
	{
		/**
		 * Copied at construction; later setPivot calls do not reach it.
		 */
		RotatePivot rotatePivot;
		float preX = 0.0f;		// 前一个手势点X
		float preY = 0.0f;		// 前一个手势点Y
		/**
		 * Angle built up since ACTION_DOWN, in degrees; reset to 0 on release.
		 */
		float preAngle = 0.0f;
		float nextAngle = 0.0f;
		float deltaX = 0.0f;
		float deltaY = 0.0f;
		float deltaAngle = 0.0f;
		/**
		 * preView is the face this listener is attached to, nextView the opposite face.
		 */
		View preView;
		View nextView;
		
		public RotateViewOnTouchListener(RotatePivot pivot, View preView, View nextView)
		{
			this.rotatePivot = pivot;
			this.preView = preView;
			this.nextView = nextView;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:			// 记录起始触摸点
				// Only the coordinate on the drag axis is stored: horizontal for the Y pivot,
				// vertical for the X pivot.
				if(rotatePivot == RotatePivot.yPivot)
				{
					preX = event.getX();
				}
				else if(rotatePivot == RotatePivot.xPivot)
				{
					preY = event.getY();
				}
				if(animationListener != null)
				{
					animationListener.onRotateAnimStartState();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// 拖动朝右边，上边意味着增长，朝左边，下边意味着减少
				if(rotatePivot == RotatePivot.yPivot)
				{
					deltaX = event.getX() - preX;
					// A drag across the full view width equals 180 degrees, e.g. 100 px right on a
					// 400 px wide view adds 45.
					deltaAngle = (deltaX / v.getWidth()) * 180f;
				}
				else if(rotatePivot == RotatePivot.xPivot)
				{
					// Reversed so upward motion gives a positive angle.
					deltaY = preY - event.getY(); 
					deltaAngle = (deltaY / v.getHeight()) * 180f;
				}
				
				// With the Z pivot neither branch runs, deltaAngle stays 0 and the angle does not
				// change.
				nextAngle = preAngle + deltaAngle;
				// Past 90 degrees the opposite face is shown and both angles shift by 180 so it is
				// drawn from its own flat position, e.g. preAngle 80 plus 20 gives 100, animated
				// as 260 to 280.
				if(Math.abs(nextAngle) > 90f)		// 超过90度，显示另一面
				{
					preView.setVisibility(View.INVISIBLE);
					nextView.setVisibility(View.VISIBLE);
					if(preAngle > 0)
					{
						// 正角度，加上180度的偏移
						applyRotation(0, preAngle + 180f, nextAngle + 180f, false);
					}
					else
					{
						// 负角度，减去180度的偏移
						applyRotation(0, preAngle - 180f, nextAngle - 180f, false);
					}
				}
				else
				{
					preView.setVisibility(View.VISIBLE);
					nextView.setVisibility(View.INVISIBLE);
					// Each move animates only from the last angle to the new one over
					// touchModeDuration, and fill-after holds the result until the next event.
					applyRotation(0, preAngle, nextAngle, true);
				}
				
				// The reference point moves on every event, so each delta is incremental and
				// preAngle carries the total.
				if(rotatePivot == RotatePivot.yPivot)
				{
					preX = event.getX();
				}
				else if(rotatePivot == RotatePivot.xPivot)
				{
					preY = event.getY();
				}
				preAngle = nextAngle;
				if(animationListener != null)
				{
					animationListener.onTouchAnimProcessingState();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// On release or cancel, a turn under 90° springs back to 0 and the face is kept;
				// otherwise it completes to ±360° on the other face, the same 180° offset as during
				// the drag.
				if(Math.abs(preAngle) < 90f)		// 有效，并且在90度以下
				{
					applyRotation(0, preAngle, 0, false);
				}
				else
				{
					if(preAngle > 0)
					{
						// E.g. preAngle 120 animates 300 to 360, bringing the offset face flat;
						// position has no effect here because drag animations get no state
						// listener.
						applyRotation(1, preAngle + 180f, 360f, false);
					}
					else
					{
						applyRotation(1, preAngle - 180f, -360f, false);
					}
				}
				// Reported as the settle animation starts, not when it finishes.
				if(animationListener != null)
				{
					animationListener.onRotateAnimEndState();
				}
				
				// preY is not cleared, but ACTION_DOWN overwrites it before it is read again.
				preX = 0.0f;
				preAngle = 0.0f;
				nextAngle = 0.0f;
				deltaX = 0.0f;
				deltaAngle = 0.0f;
				break;
			default:
				break;
			}
			// Returning true consumes every event, so the face's own onTouchEvent, click handling
			// included, does not run while touch mode is on.
			return true;
		}		
	}
	
	/**
	 * 这是一个动画播放状态的监听接口
	 *
	 */
	public interface RotateViewStateListener
	{
		void onRotateAnimStartState();								// 开始旋转
		void onSwapViewState();										// 交换View状态
		void onRotateAnimEndState(); 								// 旋转动画效果播放完毕
		void onTouchAnimProcessingState();							// 在触摸模式下的动画处理过程中
	}
	
	/**
	 * 在正常点击模式下的动画处理过程中监听
	 *
	 */
	public interface AnimProcessingListener
	{
		void onAnimProcessing(float interpolatedTime);
	}
	
	/**
	 * 对动画播放状态进行监听，在动画结束的时候做一些处理事情
	 *
	 */
	private final class AnimationStateListener implements Animation.AnimationListener 
	{
	    /**
	     * Chooses the SwapViews branch: 0 reveals backView, 1 reveals frontView.
	     */
	    private int position = 0;    // 0: 背面，1: 正面
	    /**
	     * 1 marks a first half (start reported, swap posted at end), 2 a second half (swap
	     * reported at start, end reported at end); other values do nothing.
	     */
	    private int mode = 0;		 // 动画的模式，可能有很多
	    
	    /**
	     * 动画状态监听器的构造函数
	     * @param position 动画所处位置，0: 背面，1: 正面
	     * @param mode 动画的模式，可能有多种动画，类型0为被触摸模式，类型1为翻转模式，类型2为交换视图模式
	     */
	    private AnimationStateListener(int position, int mode)
	    {
	    	this.position = position;
	    	this.mode = mode;
	    }
	    
	    /**
	     * Used for second halves, where position is not read.
	     */
	    private AnimationStateListener(int mode) 
	    {
	    	this.mode = mode;
	    }

	    public void onAnimationStart(Animation animation) 
	    {
	    	if(mode == 1)
	    	{
	    		if(animationListener != null)
	    		{
	    			animationListener.onRotateAnimStartState();
	    		}
	    	}
	    	else if(mode == 2)
	    	{
	    		if(animationListener != null)
	    		{
	    			animationListener.onSwapViewState();
	    		}
	    	}
	    }
	    
	    public void onAnimationEnd(Animation animation) 
	    {
	    	// The swap is posted, not run here, so the visibility change and the next
	    	// startAnimation happen in a later message on the UI thread, outside this callback.
	    	if(mode == 1)
	    	{
	    		// 切换布局过程
    	    	Rotate3DView.this.post(new SwapViews(position));
	    	}
	    	else if(mode == 2)
	    	{
	    		if(animationListener != null)
    			{
    				animationListener.onRotateAnimEndState();
    			}
	    	}
	    }

	    public void onAnimationRepeat(Animation animation) 
	    {
	    	
	    }
	}

	/**
	 * 交换正反面View，并播放后半段的翻转动画
	 */
	private final class SwapViews implements Runnable 
	{
	    private final int position;

	    public SwapViews(int position) 
	    {
	        this.position = position;
	    }

	    public void run() 
	    {
	        // Center is read again, so a resize between halves moves the pivot of the second half.
	        final float centerX = getWidth() / 2.0f;
	        final float centerY = getHeight() / 2.0f;
	        Rotate3dAnimation rotation = null;

	        switch (position) 
	        {
	        case 0:		// 背面
	        	frontView.setVisibility(View.GONE);
		        backView.setVisibility(View.VISIBLE);
		        backView.requestFocus();
	            // 270 is the same edge-on angle as the 90 where the first half stopped, so
	            // backView continues from edge-on to flat at 360.
	            rotation = new Rotate3dAnimation(pivot, 270, 360, 
	            		centerX, centerY, depthZ, false);
	            break;
	        case 1:		// 正面
	        	frontView.setVisibility(View.VISIBLE);
		        backView.setVisibility(View.GONE);
		        frontView.requestFocus();
	            // Mirror of the other branch: -270 matches the -90 the first half ended at, and
	            // the turn finishes flat at -360.
	            rotation = new Rotate3dAnimation(pivot, -270, -360, 
	            		centerX, centerY, depthZ, false);
	            break;
	        }

	        rotation.setDuration(duration / 2);
	        rotation.setFillAfter(true);
	        rotation.setInterpolator(new DecelerateInterpolator());
	        // mode 2 reports onSwapViewState when this half starts and onRotateAnimEndState when
	        // it ends.
	        rotation.setAnimationListener(new AnimationStateListener(2));
	        rotation.setAnimationProcessingListener(new AnimProcessing());
	        AnimationSet animSet = new AnimationSet(false);
			animSet.addAnimation(rotation);
			if(backViewPatchAnimSet != null)
			{
				animSet.addAnimation(backViewPatchAnimSet);
			}
			if(backViewPatchAnim != null)
			{
				animSet.addAnimation(backViewPatchAnim);
			}
	        startAnimation(animSet);
	    }
	}
	
	/**
	 * Attached to both halves of a click flip, so the user listener gets progress from each half
	 * in turn; drag animations carry none.
	 */
	private class AnimProcessing implements Rotate3dAnimation.AnimationProcessingListener
	{
		@Override
		public void onAnimationProcessing(float interpolatedTime) 
		{
			// Read on every callback, so a listener set mid-flip takes effect at once.
			if(animProcessingListener != null)
			{
				animProcessingListener.onAnimProcessing(interpolatedTime);
			}
		}
	}
}
