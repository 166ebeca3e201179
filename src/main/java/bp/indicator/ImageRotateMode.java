/*
 * Spins one image from BpNMSCenter around its center at constant speed without end. The enum
 * chooses clockwise or counterclockwise, and the duration sets the time for one full turn.
 */
package bp.indicator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import bp.nmscenter.BpNMSCenter;

/**
 * Icon 图片单位 Indicator 形式, 不需要帧动画,使旋转动画中一个Icon素材
 */
class ImageRotateMode implements IBpIndicatorMode
{
	// 图像旋转方向
	enum RotationDirection
	{
		CW, CCW,
	}
	
	private String m_imageName;
	private float m_fromDegrees;
	private float m_toDegrees;
	private long m_durationByMillisec;
	
	public ImageRotateMode(final String imageName, final RotationDirection rotationDirection, final float durationBySec)
	{
		m_imageName = imageName;
		initRotationDirection(rotationDirection);
		// A value of 1.5 seconds becomes 1500 ms per turn.
		m_durationByMillisec = (long)(1000.0f * durationBySec);
	}
	
	private void initRotationDirection(final RotationDirection direction)
	{
		// CW runs from 0 to 360 degrees and CCW runs from 360 to 0, and the default case takes the
		// CCW values.
		switch (direction)
		{
		case CW:
			m_fromDegrees = 0.0f;
			m_toDegrees = 360.0f;
			break;
			
		case CCW:
		default:
			m_fromDegrees = 360.0f;
			m_toDegrees = 0.0f;
			break;
		}
	}

	/**
	 * The pivot is half the pixel size by integer division, so a width of 215 pivots at 107.
	 */
	@Override
	public View createIndicatorView(Context context, int width, int height)
	{
		// 创建旋转动画 & 设置 
		RotateAnimation anim = new RotateAnimation(m_fromDegrees
												   , m_toDegrees
												   , width / 2
												   , height / 2);
		// Linear interpolation with infinite repeat gives a steady spin with no easing between
		// turns.
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(m_durationByMillisec);
		
		// 创建 ImageView, 设置背景图像并执行动画
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		
		Drawable resDrawable = BpNMSCenter.GetInstance().GetResDrawable(m_imageName);
		imageView.setBackgroundDrawable(resDrawable);
		imageView.startAnimation(anim);
		
		return imageView;
	}

}
