// Stands in for the ad network, which is not rebuilt here.
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the ad network, which is not rebuilt here. With the system property ludo.ads set
 * to "fill" it shows a plain banner strip and has an interstitial ready; otherwise it has no ads.
 */
public class Ads {
  private final Activity activity;
  private TextView banner;

  public Ads(Activity activity) {
    this.activity = activity;
  }

  private boolean fill() {
    return "fill".equals(System.getProperty("ludo.ads"));
  }

  /**
   * @return whether a banner is showing
   */
  public boolean showBanner() {
    if (fill() && banner == null) {
      banner = new TextView(activity);
      banner.setText("AD");
      banner.setGravity(Gravity.CENTER);
      banner.setBackgroundColor(Color.DKGRAY);
      banner.setTextColor(Color.WHITE);
      activity.addContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
    }
    return banner != null;
  }

  public void hideBanner() {
    if (banner != null) {
      ((ViewGroup) banner.getParent()).removeView(banner);
      banner = null;
    }
  }

  public boolean interstitialReady() {
    return fill();
  }

  public void showInterstitial(Runnable onClosed) {
    new AlertDialog.Builder(activity).setMessage("AD").setPositiveButton("Close", null)
        .setOnDismissListener(dialog -> onClosed.run()).show();
  }
}
