/*
 * Lets the game drive BpIndicatorManager from any thread: every changing call is wrapped in a
 * Runnable and handed to the current Unity activity's runOnUiThread, so the bridge method may
 * return before the manager acts. The parameters are final so the anonymous Runnables can capture
 * them. Only IsAnythingActive reads the manager directly on the calling thread, so its answer may
 * not yet reflect calls still waiting on the UI thread.
 */
package bp.bridge;

import bp.indicator.BpIndicatorManager;

import com.unity3d.player.UnityPlayer;

public class BridgeForIndicator {
	public static void ApplyModeToFrameAnim(final int id,final String imageNamePrefix, final int imageCount, final float durationBySec)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
	        @Override
	        public void run()
	        {
	        	BpIndicatorManager
	        		.GetInstance()
	        		.ApplyModeToFrameAnim(id, imageNamePrefix, imageCount, durationBySec);
	        }
	    });
		
	}
	
	public static void ApplyModeToImageRotate(final int id,final String imageName, final int rotationDirection, final float durationBySec)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
	        @Override
	        public void run()
	        {
	        	BpIndicatorManager
	        		.GetInstance()
	        		.ApplyModeToImageRotate(id, imageName, rotationDirection, durationBySec);
	        }
	    });
		
	}
	
	/**
	 * All four geometry values are ratios and are passed through unchanged to the manager.
	 */
	public static void SetIndicatorPosition(final int id,final float xCoordRatio, 
											final float yCoordRatio, final float widthRatio, 
											final float heightRatio)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
	        @Override
	        public void run()
	        {
	        	BpIndicatorManager
		    		.GetInstance()
		    		.SetIndicatorPosition(id, xCoordRatio, yCoordRatio, widthRatio, heightRatio);
	        }
	    });
	}
	
	public static void ActivateIndicator(final int id)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
	        @Override
	        public void run()
	        {
	        	BpIndicatorManager
	        		.GetInstance()
	        		.ActivateIndicator(id);
	        }
	    });
	}
	
	public static void DisableIndicator(final int id)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
	        @Override
	        public void run()
	        {
	        	BpIndicatorManager
	            	.GetInstance()
	            	.DisableIndicator(id);
	        }
	    });
	}
	
	/**
	 * Not posted to the UI thread; it sees only those queued calls that have already run.
	 */
	public static boolean IsAnythingActive()
	{
		return BpIndicatorManager.GetInstance().IsAnythingActive();
	}
	
	/**
	 * Pausing and resuming are queued on the UI thread in the order they are called, so a pause
	 * followed by an activation takes effect in that order.
	 */
	public static void ActivatePausedIndicator()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
	        @Override
	        public void run()
	        {
	        	BpIndicatorManager
	            	.GetInstance()
	            	.ActivatePausedIndicator();
	        }
	    });
	}
	
	public static void PauseActivatedIndicator()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
	        @Override
	        public void run()
	        {
		    	BpIndicatorManager
		    		.GetInstance()
		    		.PauseActivatedIndicator();
	        }
	    });
	}
}
