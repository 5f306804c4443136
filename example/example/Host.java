// The host's hands under Robolectric: runs the main looper while the SDK's network calls finish,
// and finds, taps and types into the views of the dialogs on screen, as a player would.
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

public final class Host {
    private Host() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The newest showing dialog's view with this text, hint or description; null text finds a WebView. */
    public static View find(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing()) {
                View view = find(dialog.getWindow().getDecorView(), text);
                if (view != null) return view;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (text != null && text.contentEquals(String.valueOf(view.getContentDescription()))) return view;
        if (text == null ? view instanceof android.webkit.WebView : view instanceof TextView) {
            if (text == null) return view;
            TextView textView = (TextView) view;
            boolean hint = view instanceof EditText && textView.getHint() != null && text.contentEquals(textView.getHint());
            if (hint || text.contentEquals(textView.getText())) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static long lastTap;

    /** Taps like a player: never twice within a second, which the SDK's click guard would ignore. */
    public static void tap(String text) {
        long wait = lastTap + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        lastTap = System.currentTimeMillis();
        View view = find(text);
        if (view == null) throw new AssertionError("nothing on screen reads \"" + text + "\"");
        view.performClick();
        idle();
    }

    public static void type(String hint, String value) {
        View view = find(hint);
        if (!(view instanceof EditText)) throw new AssertionError("no field \"" + hint + "\" on screen");
        ((EditText) view).setText(value);
    }
}
