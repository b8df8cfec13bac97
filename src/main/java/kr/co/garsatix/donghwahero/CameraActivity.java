package kr.co.garsatix.donghwahero;

import android.app.Activity;

/**
 * The single-face camera screen: CameraActivity2's screen, whose shot goes to ResultActivity.
 */
public class CameraActivity extends CameraActivity2
{
	/**
	 * The only change from CameraActivity2: a shot here opens ResultActivity instead.
	 */
	@Override
	protected Class<? extends Activity> resultActivity() {
		return ResultActivity.class;
	}
}
