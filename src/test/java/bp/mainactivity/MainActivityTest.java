package bp.mainactivity;

import static org.junit.Assert.assertEquals;

import bp.GameTestBase;
import bp.nmscenter.BpNMSCenter;

import org.junit.Test;

public class MainActivityTest extends GameTestBase {
	@Test
	public void launchReadsGameCode() {
		assertEquals("bpgame", BpNMSCenter.GetInstance().GetGameCode());
	}
}
