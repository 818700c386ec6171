// The start (host code, not a test): runs the app in Robolectric, its Android host here, and plays
// the engine's part. It starts the stand-in server (stub.server.LocalServer), the manifest's
// application and launcher activity, then reads standard input, one command a line:
//   <class>.<static method> [args...]   a public static of the app, as the game's JavaScript calls it
//   back | pause | resume | notification | grant | deny | never | wait <ms> | launch
//   broadcast wx_login <code> | broadcast splash_ad_close | close img|banner | dialog ok|cancel
// Each runs on the main thread, then the main looper runs; it prints what the app sent to JavaScript
// (the bridge stand-in prints it), what the app logged at info level and above, and the views.
package stub.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stub.server.LocalServer;

import static org.robolectric.Shadows.shadowOf;

public class AppStart {

    public static void main(String[] args) {
        for (Failure failure : JUnitCore.runClasses(Run.class).getFailures()) {
            System.err.println(failure.getTrace());
            System.exit(1);
        }
        System.exit(0);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        private int logsShown;
        private Object lastDialog;
        private boolean dialogShowing;
        private Object lastRequest;
        private ActivityController<AppActivity> controller;

        @Test
        public void run() throws Exception {
            LocalServer.start();
            controller = Robolectric.buildActivity(AppActivity.class).setup();
            settle();
            print(controller.get());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                String[] words = line.trim().split("\\s+");
                System.out.println("> " + line.trim());
                try {
                    run(controller.get(), words);
                } catch (Throwable e) {
                    System.out.println("! " + e);
                }
                settle();
                print(controller.get());
            }
        }

        private void run(AppActivity activity, String[] words) throws Exception {
            ShadowActivity shadow = shadowOf(activity);
            switch (words[0]) {
                case "":
                    break;
                case "back":
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                case "pause":
                    controller.pause().stop();
                    break;
                case "resume":
                    controller.restart().resume();
                    break;
                case "launch":
                    controller.destroy();
                    controller = Robolectric.buildActivity(AppActivity.class).setup();
                    break;
                case "close":
                    ViewGroup container = activity.findViewById(activity.getResources().getIdentifier(
                            "express_container_" + words[1], "id", activity.getPackageName()));
                    if (container == null || container.getChildCount() == 0) {
                        System.out.println("no ad to close");
                        break;
                    }
                    container.getChildAt(0).performLongClick();
                    break;
                case "dialog":
                    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                    if (dialog == null || !dialog.isShowing()) {
                        System.out.println("no dialog");
                        break;
                    }
                    dialog.getButton(words[1].equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                    break;
                case "notification":
                    controller.newIntent(new Intent(activity, AppActivity.class).putExtra("action", "start_home"));
                    break;
                case "broadcast":
                    Intent intent = new Intent(words[1]);
                    if (words.length > 2) {
                        intent.putExtra("code", words[2]);
                    }
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    break;
                case "grant":
                case "deny":
                case "never":
                    ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                    if (request == null) {
                        System.out.println("no permission request");
                        break;
                    }
                    int[] results = new int[request.requestedPermissions.length];
                    Arrays.fill(results, words[0].equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                    if (words[0].equals("grant")) {
                        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                    }
                    for (String permission : request.requestedPermissions) {
                        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, words[0].equals("deny"));
                    }
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                    break;
                case "wait":
                    shadowOf(Looper.getMainLooper()).idleFor(Long.parseLong(words[1]), TimeUnit.MILLISECONDS);
                    break;
                default:
                    callStatic(words);
            }
        }

        /** Calls the public static named by the first word with the other words as its arguments. */
        private static void callStatic(String[] words) throws Exception {
            int dot = words[0].lastIndexOf('.');
            if (dot < 0) {
                System.out.println("unknown command " + words[0]);
                return;
            }
            Class<?> type = Class.forName(words[0].substring(0, dot));
            for (Method method : type.getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (method.getName().equals(words[0].substring(dot + 1)) && params.length == words.length - 1) {
                    Object[] args = new Object[params.length];
                    for (int i = 0; i < params.length; i++) {
                        String arg = words[i + 1];
                        args[i] = params[i] == int.class ? Integer.valueOf(arg) : params[i] == long.class ? Long.valueOf(arg)
                                : params[i] == boolean.class ? Boolean.valueOf(arg) : params[i] == float.class ? Float.valueOf(arg) : arg;
                    }
                    Object result = method.invoke(null, args);
                    if (method.getReturnType() != void.class) {
                        System.out.println("= " + result);
                    }
                    return;
                }
            }
            System.out.println("no public static " + words[0] + " with " + (words.length - 1) + " arguments");
        }

        /** Runs the main looper while other threads (downloads, the tracker cache) finish. */
        private static void settle() throws InterruptedException {
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        }

        private void print(Activity activity) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(logsShown, ShadowLog.getLogs().size())) {
                if (item.type >= Log.INFO) {
                    System.out.println("log " + item.tag + ": " + item.msg);
                }
            }
            logsShown = ShadowLog.getLogs().size();
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && (dialog != lastDialog || dialog.isShowing() != dialogShowing)) {
                lastDialog = dialog;
                dialogShowing = dialog.isShowing();
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + (dialogShowing ? "" : " (closed)"));
            }
            Intent started;
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                System.out.println("started: " + started.toInsecureString());
            }
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != lastRequest) {
                lastRequest = request;
                System.out.println("permissions asked: " + Arrays.toString(request.requestedPermissions));
            }
            printView(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        }

        private static void printView(View view, String indent) {
            String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
            String visibility = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible";
            int children = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() : 0;
            System.out.println(indent + id + " " + view.getClass().getSimpleName() + " " + visibility + " children=" + children);
            for (int i = 0; i < children; i++) {
                printView(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
