package kr.co.garsatix.donghwahero;

import android.app.Activity;

/**
 * The player screen that hosts MTopLayout. (first form)
 */
public class Player4UxActivity extends Activity
{
}
