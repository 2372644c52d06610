package com.peldalix.equalizerplay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the latest waveform capture across the view; the samples are unsigned 8-bit with 128 in
 * the middle.
 */
public class VisualizerView extends View {
	private byte[] bytes=null;
	private float[] points=null;
	private Paint paint=new Paint();

	public VisualizerView(Context context, AttributeSet attrs){
		super(context,attrs);
		paint.setStrokeWidth(2f);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(0,188,212));
	}

	public void updateVisualizer(byte[] bytes){
		this.bytes=bytes;
		invalidate();
	}

	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		// Fewer than two samples make no segment to draw.
		if(bytes==null||bytes.length<2){
			return;
		}
		// The buffer only grows; a shorter capture reuses it and only its first (n-1)*4 values are
		// drawn.
		if(points==null||points.length<(bytes.length-1)*4){
			points=new float[(bytes.length-1)*4];
		}
		float w=getWidth(),h=getHeight();
		for(int i=0;i<bytes.length-1;i++){
			// Each segment joins sample i to sample i+1; a sample above 128 is drawn above the middle.
			points[i*4]=w*i/(bytes.length-1);
			// With a height of 200, sample 192 lands at 100 - 64*100/128 = 50, a quarter down, and
			// 64 at 150; & 0xFF reads the signed byte as 0..255.
			points[i*4+1]=h/2-((bytes[i]&0xFF)-128)*(h/2)/128;
			points[i*4+2]=w*(i+1)/(bytes.length-1);
			points[i*4+3]=h/2-((bytes[i+1]&0xFF)-128)*(h/2)/128;
		}
		canvas.drawLines(points,0,(bytes.length-1)*4,paint);
	}
}
