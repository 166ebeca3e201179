/*
 * Empty lifecycle hooks taking an Activity; every method here does nothing.
 */
package bp.admodule;

import android.app.Activity;

public class AdInterface {
	public static void OnCreate( Activity activity ){}
	public static void OnResume( Activity activity ){}
	public static void OnPause( Activity activity ){}
}
