package bp.indicator;

import android.content.Context;
import android.view.View;

/**
 * 一次性的 Indicator 动画样式接口
 */
interface IBpIndicatorMode
{
	// 为 Indicator 동작을 수행해 줄 View 를 만들어 반환한다
	View createIndicatorView(Context context
							 , int width
							 , int height);
}
