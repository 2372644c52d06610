/*
 * Turns a view about the X, Y or Z axis by an angle that moves linearly from fromDegrees to
 * toDegrees, while moving it along Z. When reverse is set, the Z move grows toward depthZ;
 * otherwise it shrinks from depthZ back to zero. The Camera is only created in initialize, so
 * applyTransformation depends on initialize having run first. Each frame saves the camera, applies
 * the depth and the turn, copies the result into the transformation's matrix and restores the
 * camera. The matrix is then shifted so the turn happens about (centerX, centerY), and any
 * listener hears that frame's interpolated time.
 */
package com.coding.rotate3d;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.coding.rotate3d.Rotate3DView.RotatePivot;

/**
 * 绕X、Y或Z轴的3D翻转动画，同时在Z方向上推远或拉近<br>
 * reverse为true时随时间推远（翻转的前半段，转到侧面），为false时随时间拉回（翻转的后半段）<br>
 */
public class Rotate3dAnimation extends Animation
{
	private final RotatePivot pivot;			// 翻转轴
	private final float fromDegrees;			// 开始角度
	private final float toDegrees;				// 结束角度
	private final float centerX;				// 翻转中心X
	private final float centerY;				// 翻转中心Y
	private final float depthZ;					// Z方向上的深度
	private final boolean reverse;				// true: 推远, false: 拉回
	private Camera camera;
	private AnimationProcessingListener processingListener = null;		// 每一帧的监听

	/**
	 * 动画处理过程中的监听，每一帧都会被通知
	 */
	public interface AnimationProcessingListener
	{
		void onAnimationProcessing(float interpolatedTime);
	}

	public Rotate3dAnimation(RotatePivot pivot, float fromDegrees, float toDegrees,
			float centerX, float centerY, float depthZ, boolean reverse)
	{
		this.pivot = pivot;
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	/**
	 * 设置动画处理过程中的监听
	 * @param listener 每一帧都会被通知
	 */
	public void setAnimationProcessingListener(AnimationProcessingListener listener)
	{
		this.processingListener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		// The angle moves linearly with time: from 0 to 90 at interpolatedTime 0.5 gives 45.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();

		// Saving here and restoring after getMatrix makes each frame start from the untouched
		// camera; without it, translations and rotations would pile up from frame to frame.
		camera.save();
		if(reverse)
		{
			// With depthZ 400 at time 0.25, the view is pushed 100 away; the branch below gives
			// 300 at the same time.
			camera.translate(0.0f, 0.0f, depthZ * interpolatedTime);
		}
		else
		{
			camera.translate(0.0f, 0.0f, depthZ * (1.0f - interpolatedTime));
		}
		// A pivot that matches none of the three cases, null included, gets no rotation, only the
		// depth move.
		if(pivot == RotatePivot.xPivot)
		{
			camera.rotateX(degrees);
		}
		else if(pivot == RotatePivot.yPivot)
		{
			camera.rotateY(degrees);
		}
		else if(pivot == RotatePivot.zPivot)
		{
			camera.rotateZ(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();

		// 以(centerX, centerY)为中心翻转
		matrix.preTranslate(-centerX, -centerY);
		// The pre-translate moves the centre to the origin before the camera's transform, and the
		// post-translate moves it back after, so the pair must stay on opposite sides.
		matrix.postTranslate(centerX, centerY);

		// The listener runs after the matrix is final, once per frame.
		if(processingListener != null)
		{
			processingListener.onAnimationProcessing(interpolatedTime);
		}
	}
}
