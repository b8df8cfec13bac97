package kr.co.garsatix.donghwahero;

/**
 * The single-face camera screen: CameraActivity2's screen, whose shot goes to ResultActivity.
 * (first form)
 */
public class CameraActivity extends CameraActivity2
{
}
