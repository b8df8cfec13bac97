/*
 * Single-method callback interface; implementers receive OnStopComplete with no arguments.
 */
package kr.co.welrirex.playercore;

public interface StopCompleteListener
{
	public void OnStopComplete();
}
