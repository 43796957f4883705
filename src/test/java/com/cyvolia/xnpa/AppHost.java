package com.cyvolia.xnpa;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.cyvolia.xnpa.components.common.SimplePickerView;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.services.taskservice.TaskService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the tests and the start: an activity stack that starts what the app
 * starts (results go back to the caller), finishes what it finishes, runs TaskService for the
 * startService calls, and lets the main looper and the app's background threads run. The phone's
 * other apps that the app asks for play their part too: Settings, Downloads, the camera, the
 * gallery and the crop app.
 */
public class AppHost {

    /**
     * One activity on the host's stack; resumed records whether it has been paused since, so each
     * pause and stop happens once.
     */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        /**
         * -1 for a start that wants no result; only codes of 0 or more get onActivityResult when
         * the entry finishes.
         */
        final int requestCode;
        final Intent intent;
        boolean resumed = true;

        Entry(ActivityController<? extends Activity> controller, int requestCode, Intent intent) {
            this.controller = controller;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final List<Activity> started = new ArrayList<>();
    private ServiceController<TaskService> service;

    public AppHost() {
        // The last host made is the one the static view helpers read, so only one host runs at a
        // time.
        current = this;
        // Android keeps one registration per receiver and equal filter (registering it again is
        // ignored); Robolectric adds another and delivers each broadcast twice. The app registers
        // its TaskBridge in both onCreate and onResume.
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        List<org.robolectric.shadows.ShadowApplication.Wrapper> once = new OneRegistration();
        // ArrayList.addAll does not go through add, so registrations made before this host are
        // kept as they are; only later ones are filtered.
        once.addAll(ReflectionHelpers.<List<org.robolectric.shadows.ShadowApplication.Wrapper>>getField(instrumentation, "registeredReceivers"));
        ReflectionHelpers.setField(instrumentation, "registeredReceivers", once);
        // The phone's Settings app, whose Bluetooth page the tip screen's pairing link opens.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.BluetoothSettings";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), settings);
        // The phone's Downloads app (the Downloads shadow below), which the updater looks for.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(app().getPackageManager()).installPackage(downloads);
        // The phone's camera app, and storage as on a device: the public Pictures folder lies in the
        // external storage (Robolectric puts them apart).
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // The app's System.exit ends its run, not the JVM that hosts it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Thrown in the thread that called System.exit; the start catches it only when
                // that is the thread running the steps.
                throw new ExitCalled(status);
            }
        });
    }

    /** Thrown where the app calls System.exit, so the test's or the start's process goes on. */
    public static class ExitCalled extends SecurityException {
        public final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    private static class OneRegistration extends ArrayList<org.robolectric.shadows.ShadowApplication.Wrapper> {
        @Override
        public boolean add(org.robolectric.shadows.ShadowApplication.Wrapper w) {
            for (org.robolectric.shadows.ShadowApplication.Wrapper o : this) {
                // The same receiver object, with the same actions, categories and data schemes in
                // the same order, counts as one. Priority, data types and authorities are not
                // compared; false tells the caller nothing was added.
                if (o.broadcastReceiver == w.broadcastReceiver && filterKey(o.intentFilter).equals(filterKey(w.intentFilter))) {
                    return false;
                }
            }
            return super.add(w);
        }

        private static String filterKey(android.content.IntentFilter f) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < f.countActions(); i++) {
                sb.append(f.getAction(i)).append(';');
            }
            for (int i = 0; i < f.countCategories(); i++) {
                sb.append(f.getCategory(i)).append(';');
            }
            for (int i = 0; i < f.countDataSchemes(); i++) {
                sb.append(f.getDataScheme(i)).append(';');
            }
            // For example, action A with category C gives "A;C;".
            return sb.toString();
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app as the launcher does: the activity that the manifest gives MAIN/LAUNCHER. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> infos = app().getPackageManager().queryIntentActivities(intent, 0);
        if (infos.isEmpty()) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        // If the manifest has several launcher activities, the first one listed is taken.
        intent.setClassName(app(), infos.get(0).activityInfo.name);
        // -1, because nothing waits for a result from the launched activity.
        push(intent, -1);
        settle();
        return top();
    }

    /** Starts the given intent on top of the stack, as another app or the system would. */
    public Activity start(Intent intent) {
        push(intent, -1);
        settle();
        return top();
    }

    public Activity top() {
        Entry e = stack.peek();
        // null once the stack is empty, after shutdown or the last finish.
        return e == null ? null : e.controller.get();
    }

    /** Every activity started so far, in order. */
    public List<Activity> started() {
        return started;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls) {
        Activity a = top();
        if (!cls.isInstance(a)) {
            throw new AssertionError("on top: " + (a == null ? "nothing" : a.getClass().getSimpleName()) + ", expected " + cls.getSimpleName());
        }
        return (T) a;
    }

    /** Waits until cond holds, letting the app run; fails after 20 s of the looper's time. */
    public void waitUntil(String what, BooleanSupplier cond) {
        // The deadline is in wall-clock time, so a settle that takes long itself counts against
        // it.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            settle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what + "\n" + screen());
            }
            sleep(20);
        }
    }

    /** Waits until the top activity is of class cls and returns it. */
    public <T extends Activity> T waitFor(Class<T> cls) {
        waitUntil(cls.getSimpleName() + " on top", () -> cls.isInstance(top()));
        return top(cls);
    }

    /** Moves the main looper's clock on (posted delays, timers), then settles. */
    public void advance(long millis) {
        // Runs the tasks due within millis and moves the looper clock by millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /**
     * Lets millis pass on every clock the app reads: the wall clock (System.currentTimeMillis) and
     * the app's threads as the looper's clock, a tenth of a second at a time.
     */
    public void elapse(long millis) {
        // For example, 250 ms runs slices of 100, 100 and 50; 0 or less does nothing.
        for (long left = millis; left > 0; left -= 100) {
            // The real sleep comes first, so threads waiting on time or I/O get their turn before
            // the looper moves.
            sleep(Math.min(100, left));
            advance(Math.min(100, left));
        }
    }

    /**
     * Runs the main looper, TaskService, the cloud requests sent so far and the activity stack until
     * nothing more happens now.
     */
    public void settle() {
        // At most 200 rounds, so an app that keeps posting work cannot hang the run; stopping at
        // 200 raises nothing.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each round waits for the web thread, so the answers it posted run at the next idle.
            webAnswered();
            // The single & makes all three run every round, since a start, a finish and a service
            // command may all be waiting. The loop ends only when none did anything and the main
            // looper has nothing due.
            if (!pumpServices() & !startStarted() & !finishFinished() && shadowOf(Looper.getMainLooper()).isIdle()) {
                break;
            }
        }
        // Records the uptime of each toast new since the last settle; toasts() uses it to tell
        // which are still showing.
        List<Toast> shown = shadowOf(app()).getShownToasts();
        for (int i = toastTimes.size(); i < shown.size(); i++) {
            toastTimes.add(SystemClock.uptimeMillis());
        }
    }

    /**
     * The back key, as the system sends it: to the window that has the focus, the top dialog if one
     * is open (it closes if it is cancelable), else the top activity.
     */
    public void back() {
        // The top activity gets the key when no shown window is focusable (toasts are not).
        Window.Callback target = top();
        for (View w : windows()) {
            if ((flags(w) & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                // A view from windows() is a decor view; its mWindow field gives the window's
                // callback, the Activity or Dialog.
                target = ReflectionHelpers.<Window>getField(w, "mWindow").getCallback();
                break;
            }
        }
        // Down and then up, because Activity and Dialog act on the back key's up.
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Finishes the top activity through the app's own back handling of the host: finish(). */
    public void finishTop() {
        top().finish();
        settle();
    }

    // ------------------------------------------------------------ views

    /** The host of the running test or start; the static view helpers look at its screen. */
    private static AppHost current;

    /**
     * Every window the user sees (the top activity, its dialogs, toasts), top first; windows of
     * activities under the top one are hidden behind it, and an activity's own window lies below
     * its dialogs however late it was added.
     */
    public static List<View> windows() {
        // Every window added in this process, in the order added, read from a private field.
        List<View> views = new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
        List<View> shown = new ArrayList<>();
        List<View> activities = new ArrayList<>();
        // Walked from the last added, so the newest window comes first.
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i);
            Activity owner = owner(v);
            // A window is behind when its activity is stacked but not on top; windows with no
            // owner, such as toasts, are never behind.
            boolean behind = current != null && owner != null && owner != current.top() && current.inStack(owner);
            // A destroyed activity's windows are gone (Android removes the ones it leaked).
            if (v.getVisibility() == View.VISIBLE && !behind && (owner == null || !owner.isDestroyed())) {
                (owner != null && owner.getWindow().peekDecorView() == v ? activities : shown).add(v);
            }
        }
        // Activities' own windows go last, so a dialog added before its activity's decor still
        // lies above it.
        shown.addAll(activities);
        return shown;
    }

    /** The activity a window belongs to (its own window, or a dialog or toast made with it), or null. */
    public static Activity owner(View window) {
        if (current != null) {
            for (Entry e : current.stack) {
                Activity a = e.controller.get();
                // An activity's own decor is matched first; a dialog's window is found through its
                // context below.
                if (a.getWindow() != null && a.getWindow().peekDecorView() == window) {
                    return a;
                }
            }
        }
        Context c = window.getContext();
        // Unwraps context wrappers (a dialog's theme wrapper, say) down to the activity; a wrapper
        // that is its own base or has a null base ends the walk.
        while (c instanceof ContextWrapper && !(c instanceof Activity) && ((ContextWrapper) c).getBaseContext() != c) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    private boolean inStack(Activity a) {
        for (Entry e : stack) {
            if (e.controller.get() == a) {
                return true;
            }
        }
        return false;
    }

    private static int flags(View window) {
        return ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
    }

    /** The visible texts of every window, top first, one window per line; then the toasts showing. */
    public static String screen() {
        StringBuilder sb = new StringBuilder();
        for (View w : windows()) {
            List<String> texts = new ArrayList<>();
            collectTexts(w, texts);
            sb.append(texts).append('\n');
        }
        List<String> toasts = toasts();
        return toasts.isEmpty() ? sb.toString() : sb.append("Toast ").append(toasts).append('\n').toString();
    }

    /** Looper times at which each toast the app showed (in Robolectric's order) came up. */
    private final List<Long> toastTimes = new ArrayList<>();

    /** The texts of the plain toasts (a text, no view of their own) showing now, for their length. */
    public static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Only toasts that a settle has timed are looked at, so one shown since the last settle is
        // left out until the next.
        for (int i = 0; current != null && i < current.toastTimes.size(); i++) {
            Toast t = shown.get(i);
            // 3.5 s for a long toast, otherwise 2 s, on the looper's clock: a short toast shown at
            // uptime 1000 is listed through 2999.
            long length = t.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000;
            if (t.getView() == null && !shadowOf(t).isCancelled() && SystemClock.uptimeMillis() < current.toastTimes.get(i) + length) {
                // A private field of Robolectric's toast shadow, read by reflection.
                texts.add(ReflectionHelpers.getField(shadowOf(t), "text"));
            }
        }
        return texts;
    }

    /** A window's visible texts, and for a web view the address it loaded. */
    public static void collectTexts(View v, List<String> out) {
        // A hidden view hides its whole subtree, visible children included.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {
            out.add(shadowOf((WebView) v).getLastLoadedUrl());
        }
        if (v instanceof MapView && ((MapView) v).getMap().getInfoWindowView() != null) {
            collectTexts(((MapView) v).getMap().getInfoWindowView(), out);
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty text falls back to the hint, in brackets, for inputs only.
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            } else if (v instanceof EditText && ((EditText) v).getHint() != null) {
                out.add("(" + ((EditText) v).getHint() + ")");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }

    /** The first shown view, in any window (top first), whose text equals text. */
    public static TextView findText(String text) {
        // Matches the whole text only, spans ignored; a view whose text merely contains it does
        // not match.
        return (TextView) first(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The first shown view, in any window (top first), that matches. */
    public static View first(Predicate<View> match) {
        for (View w : windows()) {
            View found = first(w, match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View first(View v, Predicate<View> match) {
        // isShown requires the view and every parent to be visible and attached.
        if (!v.isShown()) {
            return null;
        }
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = first(g.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The map of the shown map view. */
    public static AMap map() {
        View v = first(w -> w instanceof MapView);
        if (v == null) {
            throw new AssertionError("no map shown\n" + screen());
        }
        return ((MapView) v).getMap();
    }

    /** The shown map's marker with this title. */
    public static Marker marker(String title) {
        for (Marker m : map().getMapScreenMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** The link (a ClickableSpan) in a view's text whose phrase holds text, or null. */
    private static ClickableSpan link(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
            Spanned s = (Spanned) ((TextView) v).getText();
            for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
                // Matches any part of the link's phrase, unlike findText's whole text.
                if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().contains(text)) {
                    return span;
                }
            }
        }
        return null;
    }

    public static boolean shows(String text) {
        return screen().contains(text);
    }

    /**
     * Clicks the shown view whose text is text, in the topmost window that has one; as a touch does,
     * the click goes to the nearest clickable view that holds it, or to the list row it is in. With
     * no such view, it taps the link whose phrase holds text.
     */
    public void clickText(String text) {
        // A view whose whole text matches wins over a link elsewhere that holds the text.
        View v = findText(text);
        if (v == null) {
            View linked = first(w -> link(w, text) != null);
            if (linked == null) {
                throw new AssertionError("no view shows \"" + text + "\"\n" + screen());
            }
            reachable(linked);
            link(linked, text).onClick(linked);
            settle();
            return;
        }
        View target = v;
        // Climbs to the nearest clickable ancestor, but at a list it clicks the row as an item
        // instead, since rows take their clicks from the list.
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AdapterView) {
                clickItem(text);
                return;
            }
            target = (View) target.getParent();
        }
        // With no clickable ancestor the view itself is clicked, which does nothing unless it has
        // a listener.
        press(target.isClickable() ? target : v);
    }

    /** Clicks the view with this id in the topmost window that has one (dialogs too). */
    public void click(int id) {
        press(find(id));
    }

    /** A finger's press: a disabled view, or one under a window that takes every touch, is not pressed. */
    public void press(View v) {
        // A disabled view fails loudly instead of doing nothing, so a step that expects a reaction
        // stops here.
        if (!v.isEnabled()) {
            throw new AssertionError("not pressed, it is disabled: " + describe(v) + "\n" + screen());
        }
        reachable(v);
        // performClick, not touch events: there is no touch slop and no pressed state.
        v.performClick();
        settle();
    }

    /** Fails where a modal window (a dialog) lies above the view's own window. */
    private static void reachable(View v) {
        for (View w : windows()) {
            // Windows are walked top first down to the view's own; any window above it that takes
            // touches outside itself (neither NOT_TOUCHABLE nor NOT_TOUCH_MODAL) blocks the press.
            // A view in no shown window passes.
            if (w == v.getRootView()) {
                return;
            }
            if ((flags(w) & (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0) {
                List<String> texts = new ArrayList<>();
                collectTexts(w, texts);
                throw new AssertionError("not pressed, a window lies above it: " + describe(v) + " under " + texts);
            }
        }
    }

    private static String describe(View v) {
        // The entry name has no package, for example "confirm".
        return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
    }

    /** The shown view with this id in the topmost window that has one (dialogs too). */
    public static View find(int id) {
        for (View w : windows()) {
            // findViewById returns the first match in tree order, which may be hidden while a
            // later view with the same id is shown; such a window is passed over.
            View v = w.findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("no view " + id + "\n" + screen());
    }

    /**
     * The nth (from 1) shown view with this id, windows top first, each in its views' order: the views
     * of one layout inflated once per item (a list's rows, a screen's cards) share their ids.
     */
    public static View find(int id, int nth) {
        int[] left = {nth};
        // Counts down on each shown match in depth-first order, and the nth one ends the walk: nth
        // 2 skips the first card's view and takes the second's. nth 0 or less never reaches 0 and
        // fails.
        View v = first(x -> x.getId() == id && --left[0] == 0);
        if (v == null) {
            throw new AssertionError("no view " + id + " number " + nth + "\n" + screen());
        }
        return v;
    }

    /** The row or cell of a list or grid that shows text: {the AdapterView, its child}. */
    private static View[] item(String text) {
        View v = findText(text);
        if (v == null) {
            throw new AssertionError("no item shows \"" + text + "\"\n" + screen());
        }
        // Climbs to the adapter view's direct child, which is the row or cell.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return new View[]{(View) v.getParent(), v};
    }

    /** Taps the row or cell of a list or grid that shows text. */
    public void clickItem(String text) {
        View[] item = item(text);
        AdapterView<?> list = (AdapterView<?>) item[0];
        reachable(list);
        // The position comes from the row view, so rows recycled after scrolling still map to
        // their item.
        int pos = list.getPositionForView(item[1]);
        list.performItemClick(item[1], pos, list.getItemIdAtPosition(pos));
        settle();
    }

    /** Long-presses the row of a list that shows text. */
    public void longClickItem(String text) {
        View[] item = item(text);
        AdapterView<?> list = (AdapterView<?>) item[0];
        reachable(list);
        int pos = list.getPositionForView(item[1]);
        // The list needs a long-click listener set; the listener is called directly.
        list.getOnItemLongClickListener().onItemLongClick(list, item[1], pos, list.getItemIdAtPosition(pos));
        settle();
    }

    /**
     * A finger pulling a pull-to-refresh layout's list down (refresh) or up (load more, after
     * scrolling to its end) past the bar, then letting go.
     */
    public void pull(ViewGroup layout, boolean down) {
        // Expects the list as the layout's second child.
        ListView list = (ListView) layout.getChildAt(1);
        // Moves to the first row for a pull down and the last for a pull up; an empty list gives
        // selection -1.
        list.setSelection(down ? 0 : list.getCount() - 1);
        settle();
        // 400 dp, so the pull goes far past the bar whatever the screen; density 2 gives 800 px.
        drag(layout, (down ? 1 : -1) * 400 * layout.getResources().getDisplayMetrics().density);
    }

    /** A list or scroll view moved down by one screen (its own height). */
    public void scroll(View view) {
        if (view instanceof AbsListView) {
            ((AbsListView) view).scrollListBy(view.getHeight());
        } else {
            view.scrollBy(0, view.getHeight());
        }
        settle();
    }

    /** A picker turned to value as a finger does: scrolled to its row, then let go (it snaps and tells). */
    public void pick(SimplePickerView picker, String value) {
        // Values are matched with equals against the picker's data.
        int position = picker.getData().indexOf(value);
        if (position < 0) {
            throw new AssertionError("the picker offers no \"" + value + "\": " + picker.getData());
        }
        ViewGroup rows = (ViewGroup) picker.getChildAt(0);
        // Value i sits in row child i + 1, so the scroll is measured from child 1: position 2
        // scrolls by child 3's top minus child 1's.
        picker.scrollTo(0, rows.getChildAt(position + 1).getTop() - rows.getChildAt(1).getTop());
        long t = SystemClock.uptimeMillis();
        // Only an up event, as when the finger lets go after scrolling; the picker snaps from its
        // scroll position.
        picker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        // 500 ms on the looper's clock for the snap to finish and tell its listener.
        advance(500);
    }

    /**
     * A finger drawn dy pixels down (up if negative) over the view from its middle, in ten moves,
     * then lifted: a pull to refresh (dy > 0) or to load more (dy < 0).
     */
    public void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves come 10 ms apart, each a tenth further: dy 800 goes 80, 160 up to 800, and the
            // up follows at +110 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        settle();
    }

    /**
     * Types text into the input with this id in the topmost window that has one (dialogs too), as a
     * finger does: it takes the focus first, and what the focus posts runs before the text comes.
     */
    public void type(int id, String text) {
        type((TextView) find(id), text);
    }

    /** Types text into this input, as type(id, text) does. */
    public void type(TextView v, String text) {
        reachable(v);
        // Focus comes first, with a settle, so what the focus change posts runs before setText
        // fires the text watchers.
        v.requestFocus();
        settle();
        v.setText(text);
        settle();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // ------------------------------------------------------------ the stack

    private void push(Intent intent, int requestCode) {
        Entry below = stack.peek();
        // The order follows a device: the activity below pauses, the new one is created, started
        // and resumed (setup), then the one below stops.
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        try {
            // Only explicit intents are run; a null component throws NullPointerException here, so
            // startStarted sends those elsewhere first.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.push(new Entry(c, requestCode, intent));
            // Recorded before setup, so started() has it even when its onCreate finishes it at
            // once.
            started.add(c.get());
            c.setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (below != null && !below.resumed) {
            below.controller.stop();
        }
    }

    private boolean startStarted() {
        boolean any = false;
        while (true) {
            ShadowActivity.IntentForResult next = nextStarted();
            if (next == null) {
                return any;
            }
            any = true;
            Intent intent = next.intent;
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app().getPackageName())) {
                // Settings screens, the installer, the camera: the host's own, not run here.
                startedOutside.add(intent);
                continue;
            }
            // The request code is -1 when there was no result record, so such a start never gets a
            // result.
            push(intent, next.requestCode);
        }
    }

    /** Intents the app sent to other apps (settings, installer, camera, gallery). */
    public final List<Intent> startedOutside = new ArrayList<>();

    private ShadowActivity.IntentForResult nextStarted() {
        // Robolectric logs each start twice (with and without its request code): take both.
        Intent i = Shadows.shadowOf(app()).getNextStartedActivity();
        if (i == null) {
            return null;
        }
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        // Taken for every start to keep the two logs in step.
        ShadowActivity.IntentForResult r = ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult");
        return r != null ? r : new ShadowActivity.IntentForResult(i, -1, null);
    }

    private boolean finishFinished() {
        boolean any = false;
        Iterator<Entry> it = stack.iterator();
        List<Entry> gone = new ArrayList<>();
        while (it.hasNext()) {
            Entry e = it.next();
            // Collected first and removed afterwards, so the stack is not changed while it is
            // iterated.
            if (e.controller.get().isFinishing()) {
                gone.add(e);
            }
        }
        for (Entry e : gone) {
            // Only a top entry's finish answers and resumes its parent; an entry finishing lower
            // down just leaves.
            boolean wasTop = e == stack.peek();
            Activity a = e.controller.get();
            if (e.resumed) {
                e.controller.pause();
            }
            stack.remove(e);
            Entry parent = stack.peek();
            // The result reaches the parent before it restarts and resumes, as on a device.
            if (wasTop && parent != null && e.requestCode >= 0) {
                ShadowActivity sa = shadowOf(a);
                shadowOf(parent.controller.get()).callOnActivityResult(e.requestCode, sa.getResultCode(), sa.getResultIntent());
            }
            // A parent that is itself finishing is not resumed; it comes later in this same loop,
            // since the list runs top first.
            if (wasTop && parent != null && !parent.controller.get().isFinishing()) {
                parent.controller.restart().resume();
                parent.resumed = true;
            }
            // Checks resumed as it was before the pause above; a paused entry was already stopped
            // when something was pushed over it.
            if (e.resumed) {
                e.controller.stop();
            }
            e.controller.destroy();
            any = true;
        }
        return any;
    }

    /**
     * Waits until the app's web thread has run every request sent to it so far (they run there one
     * after another, each posting its answer to the main looper).
     */
    private static void webAnswered() {
        // A marker task: the web thread runs tasks in order, so once this one runs, every request
        // sent earlier has run too.
        CountDownLatch ran = new CountDownLatch(1);
        WebTaskHelper.getInstance().execute(new WebTask() {
            @Override
            public void run() {
                ran.countDown();
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Exception ex) {
            }
        });
        try {
            // Up to 30 s of real time for each round of settle.
            if (!ran.await(30, TimeUnit.SECONDS)) {
                throw new AssertionError("the app's web requests are not answered");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private boolean pumpServices() {
        boolean any = false;
        while (true) {
            Intent i = Shadows.shadowOf(app()).getNextStartedService();
            if (i == null) {
                break;
            }
            // One service instance serves every start until a stop, and is created on the first
            // start.
            if (service == null) {
                service = Robolectric.buildService(TaskService.class).create();
            }
            // Every command gets flags 0 and start id 1.
            service.withIntent(i).startCommand(0, 1);
            any = true;
        }
        // Only one stop per call; a later stop is taken in settle's next round.
        Intent stop = Shadows.shadowOf(app()).getNextStoppedService();
        if (stop != null && service != null) {
            // The stop reaches the service a moment after the starts sent before it: its worker
            // thread handles what it was given before onDestroy quits its looper.
            shadowOf(ReflectionHelpers.<Looper>getField(service.get(), "mServiceLooper")).idle();
            service.destroy();
            service = null;
            any = true;
        }
        return any;
    }

    /** Ends every activity and the service, as the system does when the process goes. */
    public void shutdown() {
        while (!stack.isEmpty()) {
            Entry e = stack.pop();
            if (e.resumed) {
                // A paused entry was also stopped by push, so only resumed ones need both.
                e.controller.pause().stop();
            }
            e.controller.destroy();
        }
        if (service != null) {
            service.destroy();
            service = null;
        }
        // From here on System.exit is no longer caught.
        System.setSecurityManager(null);
    }

    // ------------------------------------------------------------ the phone's other apps

    /**
     * The phone's Downloads app, on Robolectric's download manager (registered in
     * robolectric.properties): a download the app enqueues is fetched from the address the app gave
     * and written where it asked, a tenth of it each 100 ms of the looper's clock, and when it is
     * whole the app is told with ACTION_DOWNLOAD_COMPLETE. The size is unknown (-1) until the server
     * answers, and the cursor gives the sizes as int too, as a device's does.
     */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {

        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            long id = super.enqueue(request);
            // The size stays -1 until Fetch connects and reads the server's length.
            shadowOf(request).setTotalSize(-1);
            shadowOf(request).setStatus(DownloadManager.STATUS_PENDING);
            // Fetch runs on the main looper, so each step happens only when settle or advance
            // idles it.
            new Handler(Looper.getMainLooper()).post(new Fetch(id, shadowOf(request)));
            return id;
        }

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    // Every column but status is read as a long and narrowed: -1 stays -1, and a
                    // size above 2^31 - 1 wraps.
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }
    }

    /** One download of the Downloads app: it connects, then reads a tenth of the file each 100 ms. */
    private static class Fetch implements Runnable {
        private final long id;
        private final ShadowDownloadManager.ShadowRequest request;
        private InputStream in;
        private OutputStream out;
        private long chunk;

        Fetch(long id, ShadowDownloadManager.ShadowRequest request) {
            this.id = id;
            this.request = request;
        }

        @Override
        public void run() {
            try {
                if (in == null) {
                    URLConnection connection = new URL(request.getUri().toString()).openConnection();
                    in = connection.getInputStream();
                    // -1 when the server sends no length, which gives 1-byte chunks. 1,000,000
                    // bytes gives 100,000-byte chunks and ends on the tenth read; 1005 bytes gives
                    // 100-byte chunks and ends on the eleventh, a short read of 5.
                    request.setTotalSize(connection.getContentLengthLong());
                    chunk = Math.max(1, request.getTotalSize() / 10);
                    File file = new File(request.getDestination().getPath());
                    file.getParentFile().mkdirs();
                    out = new FileOutputStream(file);
                    request.setStatus(DownloadManager.STATUS_RUNNING);
                } else {
                    // readNBytes blocks until it has the chunk or the stream ends, so a short read
                    // means the end.
                    byte[] read = in.readNBytes((int) chunk);
                    out.write(read);
                    request.setBytesSoFar(request.getBytesSoFar() + read.length);
                    // Ends on a short read, or when the count reaches the known total, so a whole
                    // file needs no extra empty read.
                    if (read.length < chunk || request.getBytesSoFar() == request.getTotalSize()) {
                        end(DownloadManager.STATUS_SUCCESSFUL);
                        return;
                    }
                }
                // The next chunk comes 100 ms later on the looper's clock.
                new Handler(Looper.getMainLooper()).postDelayed(this, 100);
            } catch (IOException e) {
                // Any I/O failure, in connecting or reading, ends the download as failed and still
                // broadcasts completion.
                end(DownloadManager.STATUS_FAILED);
            }
        }

        private void end(int status) {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // A failed close turns even a finished download into a failure.
                status = DownloadManager.STATUS_FAILED;
            }
            request.setStatus(status);
            // Completion is broadcast for success and failure alike, with the id of the download.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** The last request the app sent to another app. */
    public Intent lastOutside() {
        if (startedOutside.isEmpty()) {
            throw new AssertionError("the app asked no other app\n" + screen());
        }
        return startedOutside.get(startedOutside.size() - 1);
    }

    /**
     * The camera's or the gallery's part, then the crop app's: answers the app's last request, to
     * the camera (it writes a picture of that colour to the EXTRA_OUTPUT it was given) or to the
     * gallery (it returns one), with RESULT_OK; if the app then asks the crop app, the crop app
     * copies the image it was given to the output the app named, and returns.
     */
    public void picture(int color) throws IOException {
        Intent asked = lastOutside();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            // EXTRA_OUTPUT must be a file uri or the app's provider uri (see fileOf).
            writeImage(fileOf(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), color);
            answer(asked, null);
        } else if (Intent.ACTION_PICK.equals(asked.getAction())) {
            // The gallery's pick is written to picked.png in public Pictures, replacing any
            // earlier one.
            File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picked.png");
            writeImage(picked, color);
            answer(asked, new Intent().setData(Uri.fromFile(picked)));
        } else {
            throw new AssertionError("the app asked no camera or gallery, last: " + asked);
        }
        // If the answer made the app ask the crop app, that request is now the last one; if not,
        // this is still the camera or gallery request and nothing more happens.
        Intent crop = lastOutside();
        if ("com.android.camera.action.CROP".equals(crop.getAction())) {
            Files.copy(fileOf(crop.getData()).toPath(), fileOf(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            answer(crop, null);
        }
    }

    /** The other app returns RESULT_OK to the activity that asked it (the top one). */
    private void answer(Intent request, Intent result) {
        // Delivered to whatever is on top now, so the asking activity must still be on top.
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, result);
        settle();
    }

    /** A file uri, or one of the app's FileProvider: "pictures" is external storage/Pictures (res/xml/file_paths.xml). */
    private static File fileOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Provider uris must lie under /pictures/: the path /pictures/x/a.jpg maps to
        // Pictures/x/a.jpg in external storage.
        if (!"com.cyvolia.xnpa.provider".equals(uri.getAuthority()) || !uri.getPath().startsWith("/pictures/")) {
            throw new AssertionError("not a file the other app can reach: " + uri);
        }
        return new File(Environment.getExternalStorageDirectory(), "Pictures" + uri.getPath().substring("/pictures".length()));
    }

    private static void writeImage(File file, int color) throws IOException {
        // 256x256 in a single colour, so a screen shows which picture it got by its colour.
        Bitmap image = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
