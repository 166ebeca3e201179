/*
 * Builds a ProgressBar whose indeterminate drawable cycles through numbered images fetched from
 * BpNMSCenter, splitting one cycle's duration evenly across the frames.
 */
package bp.indicator;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import bp.nmscenter.BpNMSCenter;

/**
 * 反复使用帧动画方式的 Indicator 单位, 依次播放多张图像素材
 */
class FrameAnimMode implements IBpIndicatorMode
{
	private String m_imageNamePrefix;
	private int m_imageCount;
	private int m_durationByMillisec;
	
	public FrameAnimMode(final String imageNamePrefix, final int imageCount, final float durationBySec)
	{
		m_imageNamePrefix = imageNamePrefix;
		m_imageCount = imageCount;
		// Seconds become whole milliseconds by truncation, so 0.8 gives 800.
		m_durationByMillisec = (int)(1000.0f * durationBySec);
	}

	@Override
	public View createIndicatorView(Context context, int width, int height) 
	{
		// 创建 ProgressBar 并设置大小
		ProgressBar loadingIcon = new ProgressBar(context);
		loadingIcon.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		
		// 生成帧动画
		AnimationDrawable drawable = new AnimationDrawable();
		// This is an integer split of the cycle: 800 ms over 8 frames gives 100 ms each, and an
		// imageCount of 0 throws ArithmeticException here.
		int individualDuration = m_durationByMillisec / m_imageCount;
		
		// 为每个帧填入图像
		for (int i = 0; i < m_imageCount; i++)
		{
			// 找到素材
			String imageFileName = String.format("%s%02d", m_imageNamePrefix, i);
			// Each name is the prefix plus a two-digit index, so prefix loading with i 3 asks for
			// loading03.
			Drawable resDrawable = BpNMSCenter.GetInstance().GetResDrawable(imageFileName);
			
			// 将素材作为帧加入动画, 并指定持续时间
			drawable.addFrame(resDrawable, individualDuration);
		}
		
		// 将动画设置到 ProgressBar
		loadingIcon.setIndeterminateDrawable(drawable);
		
		return loadingIcon;
	}
}
