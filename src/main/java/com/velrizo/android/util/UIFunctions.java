package com.velrizo.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class UIFunctions {

	// Hareket süreleri
	public static final int DURATION_FAST = 400;
	/**
	 * Durations in milliseconds, passed to the animation as the duration.
	 */
	public static final int DURATION_NORMAL = 800;
	public static final int DURATION_SLOW = 1200;

	// Hareket yönleri
	public static final int UP = -1;
	/**
	 * The sign of the direction multiplies the translation. A negative Y moves the view up.
	 */
	public static final int DOWN = 1;

	/**
	 * Alert Dialog kutusu göstermek için
	 * @param context activity için context
	 * @param message gösterilecek mesaj
     */
	public static void alertDialog(Context context, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage(message);
		// Tapping the button only closes the dialog; no result goes back to the caller.
		alert.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
	}
	
	/**
	 * Programdan çıkılmak isteniyor uyarısı veren Dialog kutusu
	 * @param context activity için context
     */
	public static void exitProgramDialog(Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage("Programdan çıkmak istediğinize emin misiniz?");
		// The positive button is labelled "İptal" (cancel) and only closes the dialog. The
		// negative button "Evet" (yes) exits the app.
		alert.setPositiveButton("İptal", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.setNegativeButton("Evet", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Killing the process skips activity lifecycle callbacks, so anything not already
				// committed is lost.
				int pid = android.os.Process.myPid();
				android.os.Process.sendSignal(pid, android.os.Process.SIGNAL_KILL);
			}
		});
		alert.show();
	}

	/**
	 * toast mesajı göstermek için
	 * @param context activity için context
	 * @param message gösterilecek mesaj
     */
	public static void alertToast(final Context context, final String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Klavye kapatmak için
	 * @param activity activity
     */
	public static void hideSoftKeyboard(Activity activity) {
		// Does nothing when no view has focus, because a window token is needed to hide the
		// keyboard.
		if (activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	/**
	 * Klavye görünmesi için
	 * @param activity activity
	 * @param view klavyenin görüneceği view
     */
	public static void showSoftKeyboard(Activity activity, View view){
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view takes focus first so the keyboard attaches to it.
		view.requestFocus();
		imm.showSoftInput(view, 0);
	}


	/**
	 * The count is stored as a string under "store_vote_count". Starting from unset, calls 1–4 set
	 * it to 1, 2, 3 and 4, and the 5th call shows the dialog. A value of 5 means the app was rated
	 * and stops all prompting. Cancel sets 0, and the next call resets it to 1, so the cycle
	 * starts again. A non-numeric value throws, is caught, and nothing happens.
	 */
	public static void voteApp(final Activity activity) {
		try {
			//dialog 5. açılışta görünsün.
			if (PreferenceDao.getValue("store_vote_count").equals("")) {
				PreferenceDao.setValue("store_vote_count", "1");
			} else if (!PreferenceDao.getValue("store_vote_count").equals("") && !PreferenceDao.getValue("store_vote_count").equals("5")) {
				// This branch is only reached for values other than "" and "5".
				int voteValue = Integer.parseInt(PreferenceDao.getValue("store_vote_count"));
				if (voteValue < 1) {
					PreferenceDao.setValue("store_vote_count", "1");
				} else if (voteValue > 0 && voteValue < 4) {
					PreferenceDao.setValue("store_vote_count", String.valueOf(voteValue + 1));
				} else if (voteValue == 4) {
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setMessage("Velrizo’nın mobil uygulamasını nasıl buldunuz? Puan vererek ve yorum yazarak bize görüşlerinizi iletmenizi merakla bekliyoruz!");
					alert.setPositiveButton("Markette Oyla", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
							Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
							try {
								activity.startActivity(myAppLinkToMarket);
							} catch (ActivityNotFoundException e) {
								// Falls back to the web store page when no market app can handle
								// the link. If this second start fails, the exception leaves the
								// handler before the count is set.
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
							}
							// Stored only after a store app or web page has opened, which stops
							// any further prompts.
							PreferenceDao.setValue("store_vote_count", "5");
						}
					});
					alert.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// 0 restarts the count on the next call, through the voteValue < 1
							// branch.
							PreferenceDao.setValue("store_vote_count", "0");
							dialog.cancel();
						}
					});
					alert.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bir view animasyon halinde belli bir süre için yukarı taşır
	 * @param view taşınacak view
	 * @param distance taşınacak yükseklik
	 * @param duration animasyon süresi, UIFunctions sınıfındaki hız kategorilerine göre verilmeli
     */
	public static void setAnimationMoveUp(View view, int distance, int duration) {
		animationMove(view, distance, duration, UP);
	}

	private static void animationMove(View view, int distance, int duration, int direction) {
		// Above API 15, the move is animated with ViewPropertyAnimator, and withLayer() uses a
		// hardware layer while it runs.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			view.animate()
					.translationY(direction * SystemFunctions.convertDpToPixel(distance))
					.setDuration(duration)
					.withLayer();
		} else {
			// On older versions the bottom margin is set with no animation. This requires the
			// parent to be a RelativeLayout, or the cast throws ClassCastException.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			layoutParams.bottomMargin = SystemFunctions.convertDpToPixel(distance);
			view.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Bir view animasyon halinde belli bir süre için aşağı taşır
	 * @param view taşınacak view
	 * @param distance taşınacak yükseklik
	 * @param duration animasyon süresi, UIFunctions sınıfındaki hız kategorilerine göre verilmeli
     */
	public static void setAnimationMoveDown(View view, int distance, int duration) {
		animationMove(view, distance, duration, DOWN);
	}
}
