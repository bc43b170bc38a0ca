// The start: plays the Unity engine's part, under Robolectric as the Android host. It makes the
// engine's activity and then each call given on the command line on GameSdk, by method name as
// Unity does: Name or Name:arg1,arg2,... Each call's logs go to standard output.
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.branefen.unity3d.GameSdk;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private static final String EVERY_CALL = "InitSdk login logout switchAccount ShowUserCenter IsLogin"
            + " GameLoginSuccess:acc1,7,Seven,, PlayerRoleInfo:r1,Hero,3,1,1.0 SetPlayerInfo"
            + " PayStartOrder:o1,Gems,499,pack|gem_100,100005 ConsumeProduct:gem_100 ConsumeProduct:gem_100|4.99 ExitSDK";

    public static void main(String[] args) {
        // The arguments are joined and trimmed, so running with no arguments plays EVERY_CALL. The
        // script is handed over as a system property because JUnitCore creates the test class
        // itself and main cannot pass it values.
        String calls = String.join(" ", args).trim();
        System.setProperty("unity.calls", calls.isEmpty() ? EVERY_CALL : calls);
        Result result = JUnitCore.runClasses(UnityHost.class);
        // A failure prints its trace, and the exit code becomes 1, so a calling script can tell
        // that a call threw.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // Robolectric's Log output is sent to standard output, so each call's logs print under its
        // "> call" line.
        ShadowLog.stream = System.out;
        // The engine's activity must exist before the first call, because GameSdk works through
        // UnityPlayer.currentActivity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Calls are split on whitespace, so an argument can never contain a space.
        for (String call : System.getProperty("unity.calls").split("\\s+")) {
            System.out.println("> " + call);
            // The limit of 2 keeps any later colons inside the arguments.
            String[] parts = call.split(":", 2);
            // The limit of -1 keeps trailing empty strings, so "acc1,7,Seven,," gives five
            // arguments ("acc1", "7", "Seven", "", ""). A call without a colon gets zero
            // arguments.
            String[] args = parts.length > 1 ? parts[1].split(",", -1) : new String[0];
            Object result = invoke(parts[0], args);
            if (result != null) {
                System.out.println(parts[0] + " = " + result);
            }
            // Work that the call posted to the main looper runs here, before started activities
            // are looked for.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // Each activity the engine's activity started is really created, so a screen such as
            // sign-in runs its onCreate. The loop repeats, idling after each creation, until
            // nothing more has been started.
            while ((started = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity()) != null) {
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static Object invoke(String name, String[] args) throws Exception {
        for (Method method : GameSdk.class.getMethods()) {
            // Methods match by name and argument count only, and the first public match in
            // getMethods order wins. An unknown name or count ends in NoSuchMethodException and
            // fails the test.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    // A double parameter gets its text parsed, so "1.0" becomes 1.0. Every other
                    // argument stays a String, for example "gem_100|4.99" for ConsumeProduct.
                    boolean isDouble = method.getParameterTypes()[i] == double.class;
                    values[i] = isDouble ? Double.parseDouble(args[i]) : args[i];
                }
                return method.invoke(GameSdk.getInstance(), values);
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }
}
