// Stand-in for the game platform's sign-in and payment SDK, which is not rebuilt here.
package cn.uc.gamesdk.info;

public class FeatureSwitch {

	boolean payHistory;
	boolean logout;

	public FeatureSwitch(boolean payHistory, boolean logout) {
		this.payHistory = payHistory;
		this.logout = logout;
	}
}
