/*
 * Shows indicators through BridgeForIndicator on the launched activity and checks the views in the
 * latest dialog. It covers a frame animation sized and placed from screen fractions, and an image
 * rotation whose direction follows its argument. It also checks that pause and resume bring back
 * only the indicators that are still active. Each check follows idle so that the posted work has
 * run.
 */
package bp.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import bp.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class BridgeForIndicatorTest extends GameTestBase {
	/** The view that the indicator shows, in its positioned frame. */
	private static View shownView() {
		// Relies on the dialog's nesting: the last child of the content view holds a frame, whose
		// first child is the indicator view.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup layout = (ViewGroup) dialog.findViewById(android.R.id.content);
		ViewGroup content = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
		return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void frameAnimIndicatorIsPlacedFromScreenRatios() {
		View root = m_activity.findViewById(android.R.id.content).getRootView();
		float width = root.getWidth(), height = root.getHeight();
		assertTrue(width > 0 && height > 0);

		// 8 frames over 0.8 seconds gives 100 ms per frame, checked on the last frame, index 7.
		BridgeForIndicator.ApplyModeToFrameAnim(1, "loading", 8, 0.8f);
		BridgeForIndicator.SetIndicatorPosition(1, 0.1f, 0.25f, 0.2f, 0.1f);
		BridgeForIndicator.ActivateIndicator(1);
		idle();
		assertTrue(BridgeForIndicator.IsAnythingActive());

		ProgressBar bar = (ProgressBar) shownView();
		AnimationDrawable frames = (AnimationDrawable) bar.getIndeterminateDrawable();
		assertEquals(8, frames.getNumberOfFrames());
		assertEquals(100, frames.getDuration(7));
		assertEquals((int) (width * 0.2f), bar.getLayoutParams().width);
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) ((View) bar.getParent()).getLayoutParams();
		// Offsets count from the screen center, with x 0.1 moving right and y 0.25 moving up, and
		// the view's center lands there. With a width of 1000, the view is 200 wide and its left
		// margin is 500 + 100 - 100 = 500.
		assertEquals((int) (width / 2 + width * 0.1f - (int) (width * 0.2f) / 2.0f), place.leftMargin);
		assertEquals((int) (height / 2 - height * 0.25f - (int) (height * 0.1f) / 2.0f), place.topMargin);

		BridgeForIndicator.DisableIndicator(1);
		idle();
		assertFalse(BridgeForIndicator.IsAnythingActive());
	}

	@Test
	public void imageRotateTurnsEitherWayAndFallsBackToClockwise() {
		float[][] turns = new float[3][];
		// Direction 0 turns from 0 to 360 degrees and 1 turns from 360 to 0. Any other value, here
		// 7, turns like 0.
		int[] directions = { 0, 1, 7 };
		for (int id = 0; id < 3; id++) {
			BridgeForIndicator.ApplyModeToImageRotate(id, "push_icon", directions[id], 1.5f);
			BridgeForIndicator.ActivateIndicator(id);
			idle();
			Animation turn = ((ImageView) shownView()).getAnimation();
			assertEquals(1500, turn.getDuration());
			assertEquals(Animation.INFINITE, turn.getRepeatCount());
			turns[id] = new float[] { ReflectionHelpers.getField(turn, "mFromDegrees"), ReflectionHelpers.getField(turn, "mToDegrees") };
		}
		assertEquals(0f, turns[0][0], 0f);
		assertEquals(360f, turns[0][1], 0f);
		assertEquals(360f, turns[1][0], 0f);
		assertEquals(0f, turns[1][1], 0f);
		assertEquals(0f, turns[2][0], 0f);
		assertEquals(360f, turns[2][1], 0f);
	}

	@Test
	public void pauseHidesShownIndicatorsAndResumeShowsOnlyThoseAgain() {
		BridgeForIndicator.ActivateIndicator(1);
		BridgeForIndicator.ActivateIndicator(2);
		// Indicator 2 is disabled before the pause, so only indicator 1 comes back on resume, and
		// disabling it leaves nothing active.
		BridgeForIndicator.DisableIndicator(2);
		BridgeForIndicator.PauseActivatedIndicator();
		idle();
		assertFalse(BridgeForIndicator.IsAnythingActive());

		BridgeForIndicator.ActivatePausedIndicator();
		idle();
		assertTrue(BridgeForIndicator.IsAnythingActive());
		BridgeForIndicator.DisableIndicator(1);
		idle();
		assertFalse(BridgeForIndicator.IsAnythingActive());
	}
}
