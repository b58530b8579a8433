/*
 * Builds an error screen in code that shows the text from the launching intent's "text" extra, in
 * English or French. The screen is a vertical column: a title, a hint, and a scrollable monospaced
 * block of details that fills the leftover height, followed by a row holding the close and restart
 * buttons. Both buttons share CrashButtonListener and differ only in its second argument. The
 * restart button takes the initial focus.
 */
package bzh.fluxtv.player;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui2.AppUtils;
import app.ui2.CrashButtonListener;


public final class CrashActivity extends Activity {
   public static final int ZERO = 0;

   /**
    * The unit is dp. For example, 48 dp at density 2.0 gives 96 px.
    */
   public static final int dpToPx(CrashActivity activity, int value) {
      // The float result is truncated rather than rounded: 3 dp at density 1.33 gives 3.99, so 3
      // px.
      return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Anglais seulement si la langue résolue est « en » ; français par défaut, y compris en cas d'erreur.
      Object languageResult;
      try {
         // The match is exact and case-sensitive, so a value such as "en-US" falls back to French.
         languageResult = AppUtils.resolveLanguage(this).equals("en");
      } catch (Throwable e) {
         languageResult = Boolean.FALSE;
      }

      boolean english = (Boolean) languageResult;
      // When the extra is absent, a generic message in the chosen language is shown instead.
      String text = this.getIntent().getStringExtra("text");
      if (text == null) {
         if (english) {
            text = "Unknown error";
         } else {
            text = "Erreur inconnue";
         }
      }

      LinearLayout root = new LinearLayout(this);
      // The children stack top to bottom.
      root.setOrientation(LinearLayout.VERTICAL);
      root.setBackgroundColor(Color.rgb(8, 8, 24));
      // Left and right padding is 48 dp, top padding 28 dp and bottom padding 24 dp.
      root.setPadding(dpToPx(this, 48), dpToPx(this, 28), dpToPx(this, 48), dpToPx(this, 24));
      TextView title = new TextView(this);
      String label;
      if (english) {
         label = "FluxTV ran into a problem";
      } else {
         label = "FluxTV a rencontré un problème";
      }

      title.setText(label);
      title.setTextColor(Color.WHITE);
      title.setTextSize(26.0F);
      root.addView(title);
      TextView hint = new TextView(this);
      if (english) {
         label = "Take a photo of this screen and send it: it shows exactly what went wrong.";
      } else {
         label = "Prends une photo de cet écran et envoie-la : elle indique exactement l'erreur.";
      }

      hint.setText(label);
      hint.setTextColor(Color.rgb(166, 171, 210));
      hint.setTextSize(15.0F);
      hint.setPadding(0, dpToPx(this, 6), 0, dpToPx(this, 12));
      root.addView(hint);
      TextView details = new TextView(this);
      details.setText(text);
      details.setTextColor(Color.rgb(241, 242, 255));
      details.setTextSize(11.0F);
      details.setTypeface(Typeface.MONOSPACE);
      details.setBackgroundColor(Color.rgb(18, 18, 46));
      details.setPadding(dpToPx(this, 14), dpToPx(this, 10), dpToPx(this, 14), dpToPx(this, 10));
      ScrollView scroll = new ScrollView(this);
      scroll.addView(details);
      // Making the scroll view focusable lets key navigation reach it and scroll long details.
      scroll.setFocusable(true);
      // Height 0 with weight 1 makes the details take all the space between the hint and the
      // buttons, which keeps the buttons on screen.
      root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
      LinearLayout buttons = new LinearLayout(this);
      // Aligns the buttons to the end side.
      buttons.setGravity(Gravity.END);
      buttons.setPadding(0, dpToPx(this, 12), 0, 0);
      Button restart = new Button(this);
      if (english) {
         label = "Restart FluxTV";
      } else {
         label = "Relancer FluxTV";
      }

      restart.setText(label);
      // The second argument selects the action: 0 here for restart, 1 below for close.
      restart.setOnClickListener(new CrashButtonListener(this, 0));
      Button close = new Button(this);
      if (english) {
         label = "Close";
      } else {
         label = "Fermer";
      }

      close.setText(label);
      close.setOnClickListener(new CrashButtonListener(this, 1));
      // Close is added first, so with END gravity the row shows close and then restart.
      buttons.addView(close);
      buttons.addView(restart);
      root.addView(buttons);
      this.setContentView(root);
      // Called after setContentView, once the button is part of the window's hierarchy.
      restart.requestFocus();
      // Marks the screen as important for accessibility.
      root.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
   }
}
