package bp.mainactivity;

import static org.junit.Assert.assertEquals;

import bp.GameTestCase;
import bp.nmscenter.BpNMSCenter;

import org.junit.Test;

public class MainActivityTest extends GameTestCase {
	@Test
	public void launchReadsGameCode() {
		assertEquals("bpgame", BpNMSCenter.GetInstance().GetGameCode());
	}
}
