/*
 * Runs under Robolectric as a JUnit test that plays a Unity game's part against StatisticsManager.
 * It builds an activity from an ACTION_VIEW intent, then reads the calls file line by line. Each
 * line is split into a method name and text arguments, and the matching public static method is
 * invoked by reflection. Each call and its result are printed. ShadowLog and Facebook's app-event
 * logging go to standard output, so the SDKs' own lines appear beside the CALL lines. The "calls"
 * property must be set; "link" may be absent or empty.
 */
package com.solnevik.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Plays a Unity game's part: starts an activity, opened with the -Dlink URI when one is given,
 * and makes the static calls in the -Dcalls file as AndroidJavaClass.CallStatic does, one a line:
 * the method's name and its arguments, separated by " | ".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGame {

    @Test
    public void play() throws Exception {
        // Robolectric keeps log lines in memory by default; streaming them to System.out
        // interleaves the SDK output with each printed call.
        ShadowLog.stream = System.out;
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        String link = System.getProperty("link", "");
        // With no link the intent carries no data, so the activity opens without a deep link.
        Intent intent = new Intent(Intent.ACTION_VIEW, link.isEmpty() ? null : Uri.parse(link));
        // setup() takes the activity through create, start and resume before the first call is
        // made.
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            // A limit of -1 keeps trailing empty fields, so "customEvent | shop | " yields
            // "customEvent", "shop" and "", passing an empty second argument instead of dropping
            // it.
            String[] parts = line.split(" \\| ", -1);
            Object result = call(parts[0].trim(), Arrays.copyOfRange(parts, 1, parts.length), activity);
            // Array results such as getTestDeviceInfo's String[] print element by element instead
            // of as an array reference.
            System.out.println("CALL " + line + " -> "
                    + (result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
        }
    }

    /** The overload is the one with as many arguments besides its Activity or Context. */
    private static Object call(String name, String[] args, Activity activity) throws Exception {
        // The first public method that matches both the name and the count of non-Context
        // parameters is invoked.
        for (Method method : StatisticsManager.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Context parameters, Activity included, are filled with the activity and so are not
            // counted; for example getTestDeviceInfo(Context) matches a line that has no
            // arguments.
            long others = Arrays.stream(types).filter(type -> !Context.class.isAssignableFrom(type)).count();
            if (!method.getName().equals(name) || others != args.length) {
                continue;
            }
            Object[] values = new Object[types.length];
            // i walks the parameters and a walks the text arguments, and a moves only past
            // non-Context ones; e.g. buy(String,int,double) with "buy | sword | 2 | 1.5" gets
            // "sword", 2 and 1.5. Only int and double are parsed; other types get the text
            // untrimmed, and a malformed number throws and ends the run.
            for (int i = 0, a = 0; i < types.length; i++) {
                values[i] = Context.class.isAssignableFrom(types[i]) ? activity
                        : types[i] == int.class ? Integer.parseInt(args[a++].trim())
                        : types[i] == double.class ? Double.parseDouble(args[a++].trim())
                        : args[a++];
            }
            // The null receiver works only for static methods; an exception thrown inside arrives
            // wrapped in InvocationTargetException.
            return method.invoke(null, values);
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }
}
