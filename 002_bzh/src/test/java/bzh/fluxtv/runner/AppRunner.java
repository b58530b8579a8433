/*
 * Each step line goes through play, and nearly every step ends in settle. settle moves the main
 * looper forward in slices, sends each activity the app started to launch, pops a finishing front
 * activity and moves window focus. launch and settle share the controller stack, whose head is the
 * front activity; root, view and print read that stack, and giveFocus reads focusedWindow. app
 * must be set before the first launch, because launch and view resolve names against its package.
 */
package bzh.fluxtv.runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * The start of an app module, the host's part and no more: Robolectric plays Android. It starts
 * the manifest's launcher activity with the app's own Application, then plays the steps of the
 * file named by -Dsteps, one a line:
 * click ID, longclick ID, longclick ID N, type ID TEXT, key KEYCODE_NAME, tap TEXT, item ID N, back,
 * wait MS, start ACTIVITY (as the system would, e.g. HOME), screen, shot FILE.png.
 * After each step it prints what a person would see. It asserts nothing: it is not a test, and
 * the plain test run leaves it out (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppRunner {

    /**
     * settle sleeps this long and then idles the main looper by the same amount, so background
     * threads and the main clock advance together; a wait of 30 runs two slices, 40 ms in all.
     */
    private static final long SLICE_MS = 20;

    /**
     * Used as a stack: push and peek work on the head, so the head is the front activity; a
     * controller is destroyed only when it is popped.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    /**
     * The decor view that last got window focus, so that giveFocus sends a change only when the
     * front window differs.
     */
    private View focusedWindow;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String file = System.getProperty("steps");
        // Without -Dsteps only the start is printed; a path that cannot be read makes readAllLines
        // throw and fails the run.
        List<String> steps = file == null ? List.of() : Files.readAllLines(Paths.get(file));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(launch);
        settle(300);
        print("start " + launch.getComponent().getShortClassName());
        for (String line : steps) {
            line = line.trim();
            // Blank and # lines are skipped without a printout.
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                play(line);
            } catch (Throwable e) {
                System.out.println("!! " + line + ": " + e);
            }
            print(line);
        }
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
    }

    private void play(String line) throws Exception {
        // A limit of 3 keeps the rest of the line whole: "type search hello world" gives w[2] =
        // "hello world". arg is everything after the first word, so "longclick list 3" gives
        // w.length 3 and takes the item form.
        String[] w = line.split(" ", 3);
        String arg = w.length > 1 ? line.substring(w[0].length() + 1) : "";
        switch (w[0]) {
            case "click": view(arg).performClick(); break;
            case "longclick":
                if (w.length > 2) item(w[1], Integer.parseInt(w[2]), true); else view(arg).performLongClick();
                break;
            case "type": ((TextView) view(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "key": key(KeyEvent.keyCodeFromString(arg)); break;
            case "back": key(KeyEvent.KEYCODE_BACK); break;
            case "tap": tap(arg); break;
            case "item": item(w[1], Integer.parseInt(w[2]), false); break;
            // Returns early so that a wait adds no extra 200 ms settle.
            case "wait": settle(Long.parseLong(arg)); return;
            // A name without a dot is put under the app's package: "start HubActivity" becomes the
            // package name plus ".HubActivity".
            case "start": launch(new Intent().setClassName(app.getPackageName(),
                    arg.contains(".") ? arg : app.getPackageName() + "." + arg)); break;
            case "screen": break;
            case "shot": shot(arg); break;
            // Caught in run and printed as a "!!" line.
            default: throw new IllegalArgumentException("unknown step");
        }
        // 200 ms, ten slices, lets posted work and newly started activities show up before the
        // printout.
        settle(200);
    }

    // --- Android's part: activities started, finished and brought to the front.

    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private void launch(Intent intent) throws Exception {
        // Intents that resolve to nothing or to another package, such as HOME, are only reported
        // and change no activity.
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        if (ri == null || !ri.activityInfo.packageName.equals(app.getPackageName())) {
            System.out.println("-> outside the app: " + intent);
            return;
        }
        ActivityInfo info = ri.activityInfo;
        // For an activity-alias the class to build is its target.
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // CLEAR_TASK empties the stack and then falls through to push a new instance.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            // Walks from front to back. The first instance of the same class is reused: every
            // activity above it is destroyed, and it gets the intent and comes back without being
            // recreated.
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get().getClass() != cls) continue;
                while (stack.peek() != c) stack.pop().pause().stop().destroy();
                c.newIntent(intent).restart().resume();
                return;
            }
        }
        // The old front stays on the stack, paused and stopped, so that back can resume it.
        if (!stack.isEmpty()) stack.peek().pause().stop();
        // setup takes the new activity through create, start and resume and makes it visible.
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Lets the app run for ms: background threads in real time, the main looper in slices. */
    private void settle(long ms) throws Exception {
        for (long t = 0; t < ms; t += SLICE_MS) {
            Thread.sleep(SLICE_MS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SLICE_MS));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) launch(next);
            Activity top = top();
            // Only the front is checked, so at most one finishing activity is removed per slice;
            // the one beneath is then restarted and resumed.
            if (top != null && top.isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().restart().resume();
            }
            giveFocus();
        }
    }

    /** Window focus as a window manager gives it: to the open dialog, else to the front activity. */
    private void giveFocus() {
        // root prefers a showing dialog, so a dialog takes focus from its activity.
        View window = top() == null ? null : root();
        if (window == focusedWindow) return;
        // The old window loses focus before the new one gets it, as on a device.
        if (focusedWindow != null && focusedWindow.getViewRootImpl() != null) {
            focusedWindow.getViewRootImpl().windowFocusChanged(false);
        }
        if (window != null && window.getViewRootImpl() != null) window.getViewRootImpl().windowFocusChanged(true);
        focusedWindow = window;
    }

    // --- The user's part.

    private View root() {
        // The latest dialog counts only while it is showing; a dismissed one falls back to the
        // activity.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) return d.getWindow().getDecorView();
        return top().getWindow().getDecorView();
    }

    private View view(String idName) {
        // getIdentifier gives 0 for an unknown name, which ends in the "no view" error.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View v = id == 0 ? null : root().findViewById(id);
        // An id that is not in the dialog's tree is looked up in the front activity.
        if (v == null && id != 0) v = top().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName);
        return v;
    }

    /** As a remote's key: through the window's view root, which moves the focus and leaves touch mode. */
    private void key(int code) {
        // Dispatching through the view root, not to a view, lets the framework move focus as a
        // remote's D-pad would.
        ViewRootImpl window = root().getViewRootImpl();
        long now = SystemClock.uptimeMillis();
        // Down and up carry the same time; the looper is idled after each so that handlers posted
        // by the key run before the next event.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            window.dispatchInputEvent(new KeyEvent(now, now, action, code, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void tap(String text) {
        View v = find(root(), text);
        if (v == null) throw new IllegalArgumentException("no view shows " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        // Hidden views and their children are skipped, so tap finds only text that is on screen.
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void item(String idName, int position, boolean longClick) throws Exception {
        View list = view(idName);
        // The calls go through reflection, so this module needs no RecyclerView class; a view
        // without these methods throws, and run reports the step.
        Object holder = list.getClass().getMethod("findViewHolderForAdapterPosition", int.class)
                .invoke(list, position);
        if (holder == null) {
            // A position that is not laid out has no holder; scrolling and 100 ms of settle lay it
            // out.
            list.getClass().getMethod("scrollToPosition", int.class).invoke(list, position);
            settle(100);
            holder = list.getClass().getMethod("findViewHolderForAdapterPosition", int.class)
                    .invoke(list, position);
        }
        if (holder == null) throw new IllegalArgumentException("no item " + position);
        View item = (View) holder.getClass().getField("itemView").get(holder);
        // Focus first, so the item is the current one when it is clicked, as after remote
        // navigation.
        item.requestFocus();
        if (longClick) item.performLongClick(); else item.performClick();
    }

    private void shot(String file) throws Exception {
        View root = root();
        // Bitmap.createBitmap rejects a zero size, and a root that is not laid out measures 0.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        // A draw starts the lists' layout animations, row by row; the shot shows them ended.
        Canvas canvas = new Canvas(b);
        // A draw can start new animations, so drawing repeats until a pass finds none; that last
        // pass is the image that is saved.
        do {
            // Clears the previous pass to transparent before redrawing.
            b.eraseColor(0);
            root.draw(canvas);
        } while (endAnimations(root));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Clears the running animations under v; false when there were none. */
    private static boolean endAnimations(View v) {
        // Records whether this view had an animation before clearing it; |= still visits every
        // child after a hit.
        boolean any = v.getAnimation() != null;
        v.clearAnimation();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) any |= endAnimations(((ViewGroup) v).getChildAt(i));
        }
        return any;
    }

    // --- What a person sees.

    private void print(String step) {
        StringBuilder sb = new StringBuilder("== ").append(step).append('\n');
        Activity top = top();
        sb.append("activity: ").append(top == null ? "(none)" : top.getClass().getSimpleName()).append('\n');
        // The latest toast shown so far, so it can appear again under later steps.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) sb.append("toast: ").append(toast).append('\n');
        // Without an activity root() would fail on top(), so only the header is printed.
        if (top != null) describe(root(), sb);
        System.out.print(sb);
    }

    private void describe(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        String name = null;
        // Views without an id get no name; ids that are not resources make getResourceEntryName
        // throw, and the view stays unnamed.
        if (v.getId() != View.NO_ID) {
            try {
                name = app.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
            }
        }
        // Named text views print as "  name: text".
        if (name != null && v instanceof TextView) {
            sb.append("  ").append(name).append(": ").append(((TextView) v).getText()).append('\n');
        }
        if (name != null) {
            try {
                // Views without getAdapter throw and are ignored; the class name check keeps other
                // adapter views out of the item count.
                Object adapter = v.getClass().getMethod("getAdapter").invoke(v);
                if (adapter != null && v.getClass().getName().contains("RecyclerView")) {
                    sb.append("  ").append(name).append(": ")
                            .append(adapter.getClass().getMethod("getItemCount").invoke(adapter))
                            .append(" items\n");
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // Recurses through the whole visible tree in child order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
