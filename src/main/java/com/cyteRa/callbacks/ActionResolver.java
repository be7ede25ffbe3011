/*
 * Declares what the shared game code asks of its host platform: ads and interstitials, purchases
 * and ownership checks on blockable objects, rate and share dialogs, messages, toasts and a
 * progress indicator. Results come back either as a return value or through a Runnable or one of
 * the nested single-method callback interfaces.
 */
package com.cyteRa.callbacks;

import com.cyteRa.enums.GameType;
import com.cyteRa.enums.PurchaseType;

/**
 * Interface is using for communicate with android application.
 */
public interface ActionResolver {
	boolean getFreeCakes();
	void showOkMessage();
	void showProgress();
	void hideProgress();
	boolean isAdMobVisible();
	void showScreenshotToast(boolean shareAllow);
	void showRateApp(IOnRate callback);
	void showRateForPlays(IOnRate callback);
	void showMyCakes();
	void showMoreGames();
	void printMemoryInfo();
	void showADMob(boolean visible, Runnable callback);
	int getAdsHeight();
	void purchaseItem(PurchaseType purchaseType, Runnable afterOperation);
	void purchaseAll(Runnable afterOperation);
	boolean isObjectBlocked(BlockObjectType blockObjectType);
	boolean isAllOwned();
	void showWantToBuyDialog(BlockObjectType blockObjectType, Runnable onYes);
	void showWantToBuyBackgroundsDialog();
	void incrementPlays();
	void showShareDialog(String fileName);
	void setAdsLoadCallback(IAds callback);
	boolean isRateCompleted();
	void addMessage(String message, IAddMessage callback);
	GameType getGameType();
	void showInterstitial(int id);

	/**
	 * Callback types passed to addMessage, setAdsLoadCallback and the two rate methods declared
	 * above.
	 */
	public interface IAddMessage {
		void onSuccess(String message);
	}

	public interface IAds {
		void onAdsLoad(int error);
	}

	public interface IOnRate {
		void onRate();
	}

	public interface IWantToBuy {
		void onYes();
	}
}
