/*
 * Shows one loading indicator in a full-screen translucent dialog. SetPosition turns screen-ratio
 * offsets into a pixel center and size, and setMode swaps the object that builds the animated
 * view. Activate wraps that view in a FrameLayout placed by margins and shows the dialog, while
 * Disable dismisses it and clears the root layout. SetPosition must run before Activate, or the
 * view gets zero size at the top-left corner. The pause flag is only stored here for callers to
 * read and set.
 */
package bp.indicator;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

/**
 * 一個 Indicator 單位, 在 Java 端作為管理單位
 */
public class BpIndicator extends Dialog 
{
	// 生成實際使用的Layout
	private FrameLayout m_layout = null;
    // 對應的Activity
	private Context m_context;
	// 目前使用的 Indicator 模式
	private IBpIndicatorMode m_indicatorMode;
	
	// Indicator 的位置 및 크기
	private float m_centerX = 0.0f;
	private float m_centerY = 0.0f;
	private int m_width;
	private int m_height;
	
	// 일시정지 상태인지 
	private boolean m_isPause;
    
    public BpIndicator(Context context) 
    {
    	// Dialog 생성
    	super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    	    	
    	//------------- 初始化 Indicator
    	m_context = context;
    	m_layout = new FrameLayout(m_context);
    	addContentView(m_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	
    	// 预设开启具备8帧动画的Indicator
    	m_indicatorMode = new FrameAnimMode("loading", 8, 0.8f);
    	
    	// The back key cannot dismiss the dialog, so only Disable closes it.
    	setCancelable(false);
    	// Because the window is not focusable, key input keeps going to the window underneath
    	// instead of this dialog.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
    
    // 设置[模式对象]
    public void setMode(IBpIndicatorMode indicatorMode)
    {
    	m_indicatorMode = indicatorMode;
    }
    
    // 위치 & 크기 설정 (화면 크기에 대한 비율)
    public void SetPosition(float centerX, float centerY, float width, float height)
    {
    	float screenWidth = UnityPlayer.currentActivity.findViewById(android.R.id.content).getRootView().getWidth(); 
    	float screenHeight = UnityPlayer.currentActivity.findViewById(android.R.id.content).getRootView().getHeight();
    	
    	// Offsets are measured from the screen center: a width of 1080 and centerX 0.1 give 540 +
    	// 108 = 648.
    	m_centerX = screenWidth / 2.0f + screenWidth * centerX;
    	// Y is negated so that a positive offset moves the indicator up: a height of 1920 and
    	// centerY 0.2 give 960 - 384 = 576.
    	m_centerY = screenHeight / 2.0f + screenHeight * -centerY;
    	m_width = (int) (screenWidth * width);
    	m_height = (int) (screenHeight * height);
    }
    
    // 启动 Indicator
    public void Activate()
    {
    	// 如果已经显示则无视
    	if (isShowing())
    		return;
    	
    	try
    	{
	    	// 创建 FrameLayout 
	    	FrameLayout indicatorLayout = new FrameLayout(m_context); 
	    	
	    	// 建立 FrameLayout 的布局参数
	    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	    	// The margins turn the center into a top-left corner: a center of 648 and a width of
	    	// 216 give a leftMargin of 540.
	    	params.leftMargin = (int) (m_centerX - m_width / 2.0f);
	    	params.topMargin = (int) (m_centerY - m_height / 2.0f);
	    	indicatorLayout.setLayoutParams(params);
	    	
	    	// 把动画执行的 View 对象塞进这个 Layout
	    	View indicatorView = m_indicatorMode.createIndicatorView(m_context, m_width, m_height);
	    	// The mode receives the pixel size, so the view sets the size of the wrap-content
	    	// wrapper.
	    	indicatorLayout.addView(indicatorView);
	    	
	    	// 开启 Indicator
	    	m_layout.addView(indicatorLayout);
	    	show();
    	}
    	catch(Exception e)
    	{
    		// 忽略显示时发生的异常, 但移除已加入的 View, 以免下次 Activate 重复叠加
    		m_layout.removeAllViewsInLayout();
    	}
    }
    
    // 终止 Indicator
    public void Disable()
    {
    	if (isShowing() == false)
    		return;
    	
    	// 关闭 Indicator 
    	dismiss();
    	
    	// 移除 Layout 中的所有 View
    	m_layout.removeAllViewsInLayout();
    }
    
    // 目前是否为[暂停]状态
    public boolean IsPaused() { return m_isPause; }
    public void setPaused(boolean isPause)  { m_isPause = isPause; }
}
