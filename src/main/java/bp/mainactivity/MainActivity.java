package bp.mainactivity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;

import bp.googleplayservice.BpGooglePlayService;
import bp.indicator.BpIndicatorManager;
import bp.localpush.BpLocalPushService;
import bp.nmscenter.BpNMSCenter;
import bp.nmssecurity.BpNMSSecurity;
import bp.system.BpSystem;

import com.zalvovan.unity.NMGUnityPlayerActivity;

import java.security.MessageDigest;

/**
 * Java Launcher Activity, BP_NMS库和Unity之间 중개자 역할을 해주는 통로 Proxy 클래스 
 */
public class MainActivity extends NMGUnityPlayerActivity
{
	// 본 클래스의 객체참조를 들고있는다
	private static MainActivity m_pInstance = null;
	
	// Activity 가 화면에 보이는지 체크하는 용도
	protected boolean m_bActivityVisible = false;
	
	public static MainActivity GetInstance()
	{
		return m_pInstance;
	}
	
	public boolean IsActivityVisible()
	{
		return m_bActivityVisible;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set only after super.onCreate. Until then GetInstance returns null, which
		// BpLocalPushService treats as the game not running.
		m_pInstance = this;
		
		// BpNMSCenter 초기화 - 로컬 푸시 Receiver 클래스 전달
		BpNMSCenter.GetInstance().onCreate(this, BpLocalPushService.class);
		
		// 넷마블 보안 SDK Initialize
		String useNMSecurity = BpNMSCenter.GetResString("use_zalvovan_security");
		// Only the exact string "true" enables this.
		if (useNMSecurity.equals("true"))
			BpNMSSecurity.Initialize();
			
		// Facebook 용 Key Hash 출력
		String facebookHashkeyValidate = BpNMSCenter.GetResString("bpfacebook_hashkey_validate");
		if (facebookHashkeyValidate.equals("true"))
		{
			try {
				PackageInfo info = getPackageManager().getPackageInfo(
						getPackageName(), 
						PackageManager.GET_SIGNATURES);
				System.out.println("KEY PackageName : "+ this.getPackageName());
				for (Signature signature : info.signatures) {
					// "SHA" selects SHA-1. Base64.DEFAULT ends the printed hash with a newline.
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					System.out.println("KEY HASH : "+ Base64.encodeToString(md.digest(),Base64.DEFAULT));
				}
			} catch (Exception e) {
				
			}
		}
		// Google Play 게임서비스 팝업용 View 세팅
		BpGooglePlayService.GetInstance().SetViewForPopups();
		
	    // 실행 Intent 로 전달된 딥링크 Uri 설정
		BpSystem.GetInstance().setDeepLinkUriByIntent(this.getIntent());
	}

	// 권한 요청 결과 콜백
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 단순하게 넘기기만 한다
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// 결과를 BpSystem 에 전달
		BpSystem.GetInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent data)
	{
		// BpNMSCenter sees the result before the base activity does.
		BpNMSCenter.GetInstance().onActivityResult(this, nRequestCode, nResultCode, data);
		super.onActivityResult(nRequestCode, nResultCode, data);
	}
	
	@Override
	protected void onDestroy()
	{
		// The base class is torn down before BpNMSCenter.onDestroy runs.
		super.onDestroy();
		
		BpNMSCenter.GetInstance().onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Cleared on pause, so alarms received while the game is in the background post a system
		// notification.
		m_bActivityVisible = false;
		
		BpNMSCenter.GetInstance().onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Set on resume; while it is true, BpLocalPushService posts nothing.
		m_bActivityVisible = true;
		
		BpNMSCenter.GetInstance().onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		// A deep link that reaches the running game replaces the launch one
		BpSystem.GetInstance().setDeepLinkUriByIntent(intent);
	}
	
	
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		
		// OS에서 메모리 부족 이벤트 발생 - BpSystem 에 전달
		BpSystem.GetInstance().onLowMemory();
	}
	
	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		
		// OS에서 메모리 정리 이벤트 발생 - BpSystem 에 전달
		BpSystem.GetInstance().onTrimMemory(level);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		switch (keyCode)
		{
		// With no indicator active, control falls through to default and the base activity handles
		// Back. While one is active, Back is swallowed.
		case KeyEvent.KEYCODE_BACK:
			// Indicator 가 표시 중이면 뒤로가기 무시
			if (BpIndicatorManager.GetInstance().IsAnythingActive())
				return false;

		default:
			return super.onKeyDown(keyCode, keyEvent);
		}
	}
}
