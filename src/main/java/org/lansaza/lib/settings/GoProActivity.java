/*
 * Activity with no layout that creates c in onCreate with itself as the d implementation and
 * reacts to its calls. b() either passes the product id back to c or closes the screen, and
 * a(String, g) stores a pro key through KConfig and shows a message when the product id matches.
 * The activity finishes when the product is already reported active, after a matching a(String,
 * g), on a(int, Throwable), and whenever it is paused.
 */
package org.lansaza.lib.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.b.a.a.a.c;
import com.b.a.a.a.d;
import com.b.a.a.a.g;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;

public class GoProActivity extends Activity implements d {

    private static final String TAG = KLog.makeLogTag(GoProActivity.class);

    private c billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KLog.info(TAG, "Creating IAB helper.");
        // The activity is passed twice: as the context and as the d implementation whose methods
        // follow.
        billingHelper = new c(this, "YOUR_BASE64_LICENSE_KEY", this);
    }

    @Override
    public void b() {
        // When a(product) is false, a(this, product) is called with this activity; otherwise the
        // activity logs a warning and closes.
        if (!billingHelper.a("kustom_wallpaper_pro")) {
            billingHelper.a(this, "kustom_wallpaper_pro");
        } else {
            KLog.warn(TAG, "GOPro dialog called and PRO is already active!");
            finish();
        }
    }

    @Override
    public void a(String product, g purchase) {
        KLog.debug(TAG, "Purchased: " + product);
        // Any other product is only logged, and the activity stays open.
        if (product.equals("kustom_wallpaper_pro")) {
            KEditorEnv.showMessage(this, R.string.dialog_gopro_bought);
            KConfig.getInstance(this).setProKey("asdjlasdkljaskdlasj");
            finish();
        }
    }

    @Override
    public void a(int errorCode, Throwable error) {
        KLog.error(TAG, "Billing error, code: " + errorCode, error);
        finish();
    }

    @Override
    public void g_() {
        KLog.info(TAG, "Purchase history restored");
    }

    @Override
    public void onPause() {
        if (billingHelper != null) {
            billingHelper.c();
            // Nulling the field means a later pause does not call c() again.
            billingHelper = null;
        }
        super.onPause();
        finish();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, GoProActivity.class));
    }
}
