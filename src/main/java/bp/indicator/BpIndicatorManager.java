package bp.indicator;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

/**
 * Indicator 란 游戏 进行时 网络访问 期间显示需要等待的 各自的层(layer)
 * 
 * 该classscrpt 是用于控制遵守 Singleton 模式,可以管理 Indicator 对象
 */
public class BpIndicatorManager
{
	// 自我参照Static对象
	private static BpIndicatorManager m_instance = null;
	
	// 可使用 Indicator 对象列表
	private HashMap<Integer, BpIndicator> m_indicatorMap = new HashMap<Integer, BpIndicator>();
	
	/**
	 * 不使用构造函数!!
	 */
	private BpIndicatorManager() { }
	
	/**
	 * 获取 Singleton 对象
	 */
	public static BpIndicatorManager GetInstance()
	{
		// 如果对象不存在就说明第一次调用
		if (m_instance == null)
		{
			// Created on the first call and kept for the life of the process.
			m_instance = new BpIndicatorManager();
		}
		
		return m_instance;
	}
	
	/**
	 * 将 Indicator 的模式设置为[重复播放帧动画]
	 * 
	 * @param indicatorID Indicator ID
	 * @param imageNamePrefix Indicator 中使用的阵列图像文件名素材前缀
	 * @param imageCount Indicator 中使用的帧图像个数
	 * @param durationBySec 指定一个循环持续时间，单位是秒
	 */
	public void ApplyModeToFrameAnim(final int indicatorID, final String imageNamePrefix, final int imageCount, final float durationBySec)
	{		
		// 取出 Indicator 对象
		BpIndicator indicator = findIndicatorOrCreate(indicatorID);
		
		// 创建帧动画 Mode & 建立
		IBpIndicatorMode indicatorMode = new FrameAnimMode(imageNamePrefix, imageCount, durationBySec);
		// The mode applies at the next ActivateIndicator and does not restyle an indicator that is
		// already showing.
		indicator.setMode(indicatorMode);
	}
	
	/**
	 * 将 Indicator 模式固定为 [图像旋转]
	 * 
	 * @param indicatorID Indicator ID
	 * @param imageName 使用的图像素材名称
	 * @param rotationDirection 图像的旋转方向
	 * @param durationBySec 动画持续时间(sec)
	 */
	public void ApplyModeToImageRotate(final int indicatorID, final String imageName, final int rotationDirection, final float durationBySec)
	{		
		// 所选指示器对象
		BpIndicator indicator = findIndicatorOrCreate(indicatorID);
		
		// 范围外的方向值使用 0
		int directionIndex = rotationDirection < 0 || ImageRotateMode.RotationDirection.values().length <= rotationDirection ? 0 : rotationDirection;
		
		// 创建图像旋转模式 & 设置
		IBpIndicatorMode indicatorMode = new ImageRotateMode(imageName, ImageRotateMode.RotationDirection.values()[directionIndex], durationBySec);
		// An out-of-range direction such as -1 or 2 has already fallen back to index 0, which is
		// CW.
		indicator.setMode(indicatorMode);
	}
	
	/**
	 * 设置 Indicator 位置
	 * 
	 * @param indicatorID 目标 Indicator ID
	 * @param centerX Indicator 中心点相对屏幕中心的 X 偏移 (屏幕宽度比例)
	 * @param centerY Indicator 中心点相对屏幕中心的 Y 偏移 (屏幕高度比例)
	 * @param width Indicator 的宽度 (屏幕宽度比例)
	 * @param height Indicator 的高度 (屏幕高度比例)
	 */
	public void SetIndicatorPosition(final int indicatorID, final float centerX, final float centerY, final float width, final float height)
	{
		// 指定的 Indicator 取得对象
		BpIndicator indicator = findIndicatorOrCreate(indicatorID);
		
		// 设置指定 Indicator 的 Position 
		indicator.SetPosition(centerX, centerY, width, height);
	}
	
	/**
	 * 启动 Indicator
	 * 
	 * @param indicatorID 目标 Indicator ID
	 */
	public void ActivateIndicator(final int indicatorID)
	{
		// 所选 Indicator 对象
		BpIndicator indicator = findIndicatorOrCreate(indicatorID);
		
		// 启动 Indicator
		indicator.Activate();
	}
	
	/**
	 * 终止 Indicator
	 * 
	 * @param indicatorID 目标 Indicator ID
	 */
	public void DisableIndicator(final int indicatorID)
	{
		// 选定指标 
		BpIndicator indicator = findIndicatorOrCreate(indicatorID);
		
		// 关闭 Indicator 
		indicator.Disable();
	}
	
	/**
	 * 检查现在是否有已开启的 Indicator 
	 * 
	 * @return Indicator 有开启回传 true, 否则 false回传
	 */
	public boolean IsAnythingActive()
	{
		// MainActivity uses this to block the Back key while any indicator is visible.
		for (BpIndicator indicator : m_indicatorMap.values())
		{
			if (indicator.isShowing())
				return true;
		}
		
		return false;
	}
	
	/**
	 * 遍历所有管理对象, 重新启动标记为暂停的 Indicator 
	 */
	public void ActivatePausedIndicator()
	{
		// Reactivating reuses each indicator's stored mode and position. Only indicators marked by
		// PauseActivatedIndicator come back.
		for (BpIndicator indicator : m_indicatorMap.values())
		{
			// 通过搜索找到暂停的 Indicator
			if (indicator.IsPaused())
			{
				// 将暂停状态改为false,并重新启动 Indicator 
				indicator.setPaused(false);
				indicator.Activate();
			}
		}
	}
	
	/**
	 * 遍历所有管理对象, 将正在显示的 Indicator 标记为暂停并关闭 
	 */
	public void PauseActivatedIndicator()
	{
		// Only indicators that are showing are marked, so hidden ones stay hidden on resume.
		for (BpIndicator indicator : m_indicatorMap.values())
		{
			// 寻找正在显示的 Indicator
			if (indicator.isShowing())
			{
				// 然后暂停设定并禁用 Indicator 
				indicator.setPaused(true);
				// The paused flag is set first; Disable leaves it untouched, so
				// ActivatePausedIndicator can find this indicator later.
				indicator.Disable();
			}
		}
	}
	
	/**
	 * 用 indicatorID 查找 Indicator, 如果没有则新生成 Indicator 对象并回传 
	 * 
	 * @param indicatorID Indicator ID
	 * @return Indicator Instance
	 */
	private BpIndicator findIndicatorOrCreate(final int indicatorID)
	{
		// 所选 Indicator 对象
		if (m_indicatorMap.containsKey(indicatorID) == false)
		{
			// 如果没有
			BpIndicator indicator = new BpIndicator(UnityPlayer.currentActivity);
			// Any ID creates an entry on first use, even from DisableIndicator, and entries are
			// never removed. Each dialog is bound to the activity current at creation time.
			m_indicatorMap.put(indicatorID, indicator);
		}
		
		return m_indicatorMap.get(indicatorID);
	}
}
