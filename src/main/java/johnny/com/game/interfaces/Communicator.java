/*
 * Platform hooks the game calls for toasts, dialogs, URLs, interstitial and reward ads, sharing,
 * links and the package name.
 */
package johnny.com.game.interfaces;

public interface Communicator {
    void showToast(String text);
	void showDialog(String text, String confirmText, String cancelText);
	void openURL(String url);
	void showInterstitial(boolean force);
    void exitDialog();
    void showRewardVideo();
    boolean hasAd();
    void share(String text);
    boolean hasLink();
    void showNativeLink();
    String getPackage();
}
