// Stand-in for the game platform's sign-in and payment SDK, which is not rebuilt here.
package cn.uc.gamesdk;

public enum UCLogLevel {
	DEBUG
}
